/*
 * Keeps the wanted visibility of a progress bar, made by the activity wrapper, as a flag apart
 * from the view itself. setVisibility only records the wish, and updateVisibility later applies
 * it. The bar starts hidden.
 */
package com.talterel.android.facecameraapp.headscanner;

import android.view.View;
import android.widget.ProgressBar;

import com.talterel.android.facecameraapp.MainActivity;

public class MyProgressBar {
    private boolean visibility;
    private ProgressBar progressBar;

    public MyProgressBar(){
        visibility = false;
        progressBar = MainActivity.globalResources.activityWrapperService.createProgressBar();
        progressBar.setVisibility(View.GONE);
    }


    void updateVisibility(){
        // The view is changed only when it disagrees with the flag; a bar in any state other than
        // GONE or VISIBLE is left alone.
        if(progressBar.getVisibility()== View.GONE && visibility){
            progressBar.setVisibility(View.VISIBLE);
        }
        else if(progressBar.getVisibility()==View.VISIBLE && visibility==false){
            progressBar.setVisibility(View.GONE);

        }
    }

    void setVisibility(int v){
        // Values other than VISIBLE and GONE, such as INVISIBLE, leave the flag unchanged.
        if(v==View.VISIBLE)
            visibility = true;
        else if(v==View.GONE)
            visibility = false;
    }

    ProgressBar getProgressBar(){
        return progressBar;
    }

}
