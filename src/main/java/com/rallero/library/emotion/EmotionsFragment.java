/*
 * Empty fragment with no view or state of its own.
 */
package com.rallero.library.emotion;

import android.support.v4.app.Fragment;

public class EmotionsFragment extends Fragment {

}
