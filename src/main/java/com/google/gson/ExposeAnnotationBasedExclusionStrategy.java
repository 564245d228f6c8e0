package com.google.gson;

import com.google.gson.annotations.Expose;

import java.lang.reflect.Field;

/**
 * An exclusion strategy that removes all fields that do not have the "Expose"
 * annotation.  This exclusion strategy is used in the {@link GsonBuilder}.
 */
class ExposeAnnotationBasedExclusionStrategy implements ExclusionStrategy {
  /**
   * Classes are never skipped; only the per-field Expose check below decides exclusion.
   */
  @Override public boolean shouldSkipClass(Class<?> aClass) {
    return false;
  }

  /**
   * A field is kept only when it carries Expose, whatever its serialize or deserialize settings.
   */
  @Override public boolean shouldSkipField(Field f) {
    return f.getAnnotation(Expose.class) == null;
  }
}
