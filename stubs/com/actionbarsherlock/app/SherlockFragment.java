// Stand-in for ActionBarSherlock's com.actionbarsherlock.app.SherlockFragment (a support-library Fragment).
package com.actionbarsherlock.app;

import android.support.v4.app.Fragment;

public class SherlockFragment extends Fragment {
}
