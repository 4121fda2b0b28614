/*
 * Base for activities that show fragments in a container whose id each subclass supplies.
 * addFragment stacks a fragment over the current content, while replaceFragment swaps the content,
 * optionally animated, and records the new fragment as m_currentFragment. Back presses go to that
 * recorded fragment once one exists; otherwise default handling applies.
 */
package com.briroto.videoreverse;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.briroto.videoreverse.Fragment.BaseFragment;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Only replaceFragment sets this, so a fragment shown through addFragment does not receive
     * back presses.
     */
    BaseFragment    m_currentFragment;

    public abstract int getFragmentContainerId();

    public void addFragment(Fragment fragment, boolean isBackStack) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.add(getFragmentContainerId(), fragment);

        if(isBackStack){
            ft.addToBackStack(null);
        }

        // Allowing state loss avoids an exception when this runs after the activity saved its
        // state, but the transaction can then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    // nDirection: 1 slides in from the left, 2 from the right, anything else has no animation
    public void replaceFragment(BaseFragment fragment,int nDirection, boolean isBackStack) {

        m_currentFragment   =   fragment;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if(nDirection    ==  1)
            ft.setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_out);
        else if(nDirection    ==  2)
            ft.setCustomAnimations(R.anim.fragment_right_in, R.anim.fragment_right_out);

        ft.replace(getFragmentContainerId(), fragment);

        if(isBackStack){
            ft.addToBackStack(null);
        }

        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed(){
        // Once a fragment is recorded, super is not reached here, so that fragment decides whether
        // back pops the stack or leaves.
        if(m_currentFragment    !=  null)
            m_currentFragment.onBackPressed();
        else
            super.onBackPressed();
    }

}
