package com.ralrotro.beautify.center.fragment;

import androidx.fragment.app.Fragment;

/** The module's pages. */
public class BTCBaseFragment extends Fragment {
}
