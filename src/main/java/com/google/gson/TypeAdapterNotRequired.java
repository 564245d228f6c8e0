package com.google.gson;

/**
 * This is a TypeAdapter which is not required in this library. This adapter keeps its 
 * delegate instance. If the specified object is not be casted to the desired type, 
 * the delegate instance is used. Otherwise, the object is returned directly. By this
 * mean, this adapter can only solve the case where the supertype of the object is same 
 * to the desired type, while the subtype is not same. For other cases, the user should
 * register proper adapters.
 */
@SuppressWarnings("unchecked")
final class TypeAdapterNotRequired implements TypeAdapter {

  private final TypeAdapter delegate;
  
  TypeAdapterNotRequired(TypeAdapter delegate) {
    Preconditions.checkNotNull(delegate);
    this.delegate = delegate;
  }
  
  @Override
  public <T> T adaptType(Object from, Class<T> to) {
    // Returns the object unchanged when it is already an instance of the target type; otherwise
    // the delegate converts it. A null from throws here.
    return to.isAssignableFrom(from.getClass()) ? (T) from : 
          (T)delegate.adaptType(from, to); 
  }

}
