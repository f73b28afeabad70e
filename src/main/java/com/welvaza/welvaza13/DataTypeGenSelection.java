/*
 * A settings preference whose widget area is shown with the typegen_selection layout, set in its
 * only constructor.
 */
package com.welvaza.welvaza13;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class DataTypeGenSelection extends Preference {
    
    private boolean mShortcutsCollapsed;    
    private boolean mCheckmarksCollapsed;
  
    public DataTypeGenSelection(Context context, AttributeSet attrs) {
            super(context, attrs);
            setWidgetLayoutResource(R.layout.typegen_selection);
    }
}
