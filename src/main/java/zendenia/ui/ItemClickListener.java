package zendenia.ui;

import android.view.View;

/**
 * This interface forwards a click of a list or table from a view to the parent activity.
 */
public interface ItemClickListener {

    // called when the user clicks on an item at the view
    void onItemClick(View view, int id);

}
