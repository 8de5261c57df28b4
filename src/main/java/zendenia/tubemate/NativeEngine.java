/*
 * Bridge to the native tubemate library, loaded when the class is first used. Task state comes
 * from one static listener: queryStatus returns its status, or STATUS_RUN when none is set, and
 * getResult returns its progress. The RET, MSG and STATUS constants name the codes shared on both
 * sides.
 */
package zendenia.tubemate;

import android.content.Context;

public class NativeEngine{

    private Context context;

    public static native void a();
    public static native void d();

    public static final int RET_SUCCESS = 0;
    public static final int RET_ERR = -1;
    public static final int RET_CANCELED = -255;

    public static final int MSG_LOG = 0;
    public static final int MSG_INFO = 1;
    public static final int MSG_PROGRESS = 2;
    public static final int MSG_EXIT = 3;
    public static final int MSG_ERR = 4;
    public static final int MSG_STATUS = 5;


    public static final int STATUS_RUN = 0;
    public static final int STATUS_PAUSED = 1;
    public static final int STATUS_CANCELED = 2;


    static{
        System.loadLibrary("tubemate");
    }

    /**
     * One listener for the whole process; setListener replaces it, and null makes queryStatus
     * report STATUS_RUN.
     */
    public static TaskStatus listener = null;


    /**
     * id and query are not used.
     */
    public static int queryStatus(int id, String query){
        return (listener != null) ? listener.getStatus() : STATUS_RUN;
    }


    public static int getResult(){
        return listener.getProgress();
    }

    public static void setListener(TaskStatus listener){
        NativeEngine.listener = listener;
    }


    public NativeEngine(Context c){
        context = c;
        e(context);
    }


    public native int e(Object o);
    public native void s(Object o1, Object o2);

}
