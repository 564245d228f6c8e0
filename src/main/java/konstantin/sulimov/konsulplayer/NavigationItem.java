package konstantin.sulimov.konsulplayer;

/**
 * Этот класс упрощает работу меню навигации.
 *
 */
public class NavigationItem {
	
	/**
	 * The fields are public and are left at 0 and null by this constructor.
	 */
	public NavigationItem(){}
	
	public NavigationItem(int aIcon,String aTitle)
	{
		icon= aIcon;
		title=aTitle;
	}
    public int icon;
    public String title;
}
