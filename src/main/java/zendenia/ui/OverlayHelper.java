package zendenia.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Shows help layouts over the given container, each one only once.
 * It keeps the ids of the helps already shown in the preferences,
 * and stops after you saw all helps.
 */
public final class OverlayHelper {

    /** main container for helps */
    private ViewGroup container;

    /** inflater to construct the overlay views */
    private LayoutInflater inflater;

    /** ids of the helps already shown */
    private ArrayList ids;

    /** application preferences that stores stuff */
    private SharedPreferences prefs;

    /** current help */
    private Marker overlay;

    /** new help id, to be shown after the current one hides */
    private int pendingId = 0;

    /** construct a OverlayHelper, for the given activity */
    public OverlayHelper(Context context,  ViewGroup container) {
        // inicia a lista de instâncias
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Ids are saved as "5;7;". The separator set splits on ';' or space and skips the empty
        // trailing token.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ids = new ArrayList();

        // loads saved state
        StringTokenizer st = new StringTokenizer(prefs.getString("l_overlayhelp", ""), "; ");
        // Integer.valueOf throws NumberFormatException on any non-numeric token.
        while (st.hasMoreTokens())
            ids.add(Integer.valueOf(st.nextToken()));

        // inicia o container
        this.container = container;
        this.container.setOnKeyListener(new BackKeyListener(this));
        this.container.setOnTouchListener(new TouchUpListener(this));
    }

    /** hides the help */
    public final void hide() {
        // Removes every child of the container, not only the help view.
        container.setVisibility(ViewGroup.GONE);
        container.removeAllViews();
        if (overlay != null) {
            overlay = null;
        }

        // shows a pending help
        if (pendingId != 0) {
            // The container is GONE here, so show displays the help instead of queueing it again.
            // Clearing afterwards is therefore safe.
            show(pendingId);
            pendingId = 0;
        }
    }

    /** shows an hint if not already seen */
    public final void show(int id) {
        // The int autoboxes to Integer, which matches the stored Integer entries.
        if (ids.contains(id)) {
            if (overlay != null) {
                overlay = null;
            }
        }

        // wait to the current one to hide
        else if (container.getVisibility() == ViewGroup.VISIBLE)
            pendingId = id;

        // show the new one
        else {

            // The id is a layout resource. It is marked as seen as soon as it is shown, not when
            // it is hidden.
            container.addView(inflater.inflate(id, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            container.setVisibility(ViewGroup.VISIBLE);
            ids.add(id);
        }
    }

    /** saves the state of shown helps for future calls */
    public final void saveState() {
        // Ids 5 and 7 give "5;7;". Helps shown since the last save are forgotten if this is not
        // called.
        String s = "";
        for (Object anIds : ids) s = String.format("%s%s;", s, anIds.toString());
        prefs.edit().putString("l_overlayhelp", s).commit();
    }

}
