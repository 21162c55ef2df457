/*
 * Tints the icons of a menu's items, and of the items one submenu level down, with a color filter
 * in SRC_ATOP mode, and optionally sets their alpha. tintMenu passes alpha 0, which leaves alpha
 * unchanged. Items nested deeper than one submenu level are not visited.
 */
package msa.apps.podcastplayer.settings;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

public class MenuTinter
{
	public static void tintMenu(Menu menu, int color)
	{
		tintMenuItems(menu, color, 0);
	}
	
	public static void tintMenuItems(Menu menu, int color, int alpha)
	{
		final int size = menu.size();

	    for (int i = 0; i < size; i++)
	    {
	        MenuItem item = menu.getItem(i);
	        tintMenuItem(item, color, alpha);
	        // Only direct children of the submenu are tinted; their own submenus are not walked.
	        if (item.hasSubMenu())
	        {
	            SubMenu subMenu = item.getSubMenu();
	            for (int j = 0; j < subMenu.size(); j++)
	            {
	                MenuItem subMenuItem = subMenu.getItem(j);
	                tintMenuItem(subMenuItem, color, alpha);
	            }
	        }
	    }
	}

	public static void tintMenuItem(MenuItem menuItem, int color, int alpha)
	{
		Drawable drawable = menuItem.getIcon();
        
        if (drawable != null)
        {
            // Mutate the drawable; only the mutated graphic will be tinted!
            drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            
            // Zero or a negative alpha leaves the drawable's current alpha as it was.
            if (alpha > 0)
            {
            	drawable.setAlpha(alpha);
            }
        }
	}
}
