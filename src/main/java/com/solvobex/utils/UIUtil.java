/*
 * Shows toasts and dialogs and offers small view and resource helpers for the app's screens. Every
 * toast and dialog is built inside a runnable posted to a main-looper Handler, so callers on any
 * thread can use them, and most check the context with isValidContex so a finishing or detached
 * activity is skipped. Dialog buttons either do nothing, call a no-argument method looked up by
 * name on a given object, or dispatch an event id through EventMgr. Sizing helpers write
 * LayoutParams directly, optionally scaled by the screen factors in AppGlobal.
 */
package com.solvobex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/***
 * 视图层辅助.
 */
public class UIUtil
{

  /**
   * Main-looper handler that all toast and dialog work is posted to, since views may only be
   * touched on that thread.
   */
  private static Handler handler = new Handler(Looper.getMainLooper());
  private static final DateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");

  /**
   * Shows a short toast on the activity that is current when the runnable runs, not when this is
   * called; unlike the positioned variant it does not check that activity first.
   */
  public static void showTips( final String msg )
  {
    handler.post(new Runnable()
    {
      @Override
      public void run ()
      {
        Toast toast = Toast.makeText(AppGlobal.appCurActivity, msg, Toast.LENGTH_SHORT);
        toast.show();
      }
    });
  }

  /**
   * pos is a Gravity value and the offsets are in pixels; nothing is shown if the current activity
   * fails isValidContex.
   */
  public static void showTips( final String msg, final int pos, final int offSetX, final int offSetY)
  {
    handler.post(new Runnable()
    {
      @Override
      public void run ()
      {
        if( isValidContex(AppGlobal.appCurActivity) )
        {
          Toast toast = Toast.makeText(AppGlobal.appCurActivity, msg, Toast.LENGTH_SHORT);
          toast.setGravity(pos, offSetX,offSetY);
          toast.show();
        }
      }
    });
  }

  /**
   * Shows a dialog with the title and a remotely loaded image that Glide places into the qrImg
   * view of the inflated layout; the image can appear after the dialog is already visible.
   */
  public static void showImageViewAlert(final String titleStr, final String content, final Activity activity )
  {
    handler.post(new Runnable()
                 {
                   @Override
                   public void run()
                   {
                     if( isValidContex(activity) )
                     {
                       AlertDialog.Builder ab = new AlertDialog.Builder(activity);
                       ab.setTitle(titleStr);

                       LayoutInflater layoutinflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) ;
                       View layoutView = layoutinflater.inflate(com.solvobex.R.layout.layout_qr_code, null);
                       ImageView imageView = layoutView.findViewById(com.solvobex.R.id.qrImg);
                       Glide.with(activity).load( "https://cdn.example/killer_app_release/qr_code_img.jpg" ).into(imageView);
                       ab.setView(layoutView);

                       // An empty listener still closes the dialog, since AlertDialog buttons
                       // dismiss it after calling their listener.
                       ab.setPositiveButton("确定", new DialogInterface.OnClickListener()
                                            {
                                              @Override
                                              public void onClick(DialogInterface dialog, int which)
                                              {
                                              }
                                            }
                       );
                       ab.show();
                     }
                   }
                 }
    );
  }

  /**
   * Plain title-and-message dialog with one OK button that only closes it.
   */
  public static void showAlert(final String titleStr, final String content, final Activity activity )
  {
    handler.post(new Runnable()
                 {
                   @Override
                   public void run()
                   {
                     if( isValidContex(activity) )
                     {
                       AlertDialog.Builder ab = new AlertDialog.Builder(activity);

                       ab.setTitle(titleStr);
                       ab.setMessage( content );
                       ab.setPositiveButton("确定", new DialogInterface.OnClickListener()
                                            {
                                              @Override
                                              public void onClick(DialogInterface dialog, int which)
                                              {
                                              }
                                            }
                       );

                       ab.show();
                     }
                   }
                 }
    );
  }

  /**
   * Holds the most recent dialog made by the reflective variants; each new one replaces it, so it
   * refers only to the last one shown.
   */
  public static AlertDialog ad;
  /**
   * Callbacks are named no-argument methods declared on thisObj's own class, so inherited ones are
   * not found; pass "" for no callback, not null, since the names are compared with equals. A name
   * that is not found is printed and its button then only closes the dialog.
   */
  public static void showAlert(final String titleStr, final String content,
                               final String okBtnName, final String cancelBtnName,
                               final Context context, final Object thisObj,
                               final String okFunStr, final String cancelFunStr ) {
    // The context is checked here, at call time, and again when the dialog is built.
    if (isValidContex(context)) {
      // thisObj must not be null; its class is read before anything is posted.
      Class<?> cl = thisObj.getClass();
      Method okFuncTmp = null, cancelFuncTmp = null;
      try {
        if (okFunStr.equals("") == false) {
          // setAccessible lets private callback methods be invoked from the dialog.
          okFuncTmp = cl.getDeclaredMethod(okFunStr);
          okFuncTmp.setAccessible(true);
        }
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      }
      try {
        if (cancelFunStr.equals("") == false) {
          cancelFuncTmp = cl.getDeclaredMethod(cancelFunStr);
          cancelFuncTmp.setAccessible(true);
        }
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      }
      final Method okFunc = okFuncTmp;
      final Method cancelFunc = cancelFuncTmp;
      // An empty button name falls back to the app's OK and Cancel string resources.
      String okName = okBtnName.equals("") ? UIUtil.getString(R.string.abc_btn_ok) : okBtnName;
      String cancelName = cancelBtnName.equals("") ? UIUtil.getString(R.string.abc_btn_cancel) : cancelBtnName;
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (!isValidContex(context)) return;
          AlertDialog.Builder ab = new AlertDialog.Builder(context);

          ab.setTitle(titleStr);
          ab.setMessage(content);
          ab.setPositiveButton(okName, new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                   try {
                                      if (okFunc != null)
                                        okFunc.invoke(thisObj);
                                   } catch (IllegalAccessException e) {
                                     Throwable t = e.getCause();
                                     t.printStackTrace();
                                     Log.e("solvobex", "警告窗口确定回调有误");
                                   } catch (InvocationTargetException e) {
                                     // The cause is the exception the callback itself threw; it is
                                     // printed and logged instead of reaching the dialog.
                                     Throwable t = e.getCause();
                                     t.printStackTrace();
                                     Log.e("solvobex", "警告窗口确定回调有误");
                                   }
                                 }
                               }
          );

          ab.setNegativeButton(cancelName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
              try {
                if (cancelFunc != null)
                  cancelFunc.invoke(thisObj);
              } catch (IllegalAccessException e) {
                Throwable t = e.getCause();
                t.printStackTrace();
                Log.e("solvobex", "警告窗口取消回调有误");
              } catch (InvocationTargetException e) {
                Throwable t = e.getCause();
                t.printStackTrace();
                Log.e("solvobex", "警告窗口取消回调有误");
              }
            }
          });
          UIUtil.ad = ab.create();
          UIUtil.ad.show();
        }
      }
      );
    }
  }

  /**
   * @param context
   * @param titleStr
   * @param content
   * @param okBtnName
   * @param thisObj     this指针
   * @param okFunStr    点击确定按钮时回调
   */
  public static void showAlertNoCancel(final String titleStr, final String content,
                                       final String okBtnName,  final Context context, final Object thisObj, final String  okFunStr ) {
    // Same lookup and fallback rules as the two-button reflective dialog, but with only an OK
    // button.
    if (isValidContex(context)) {
      Class<?> cl = thisObj.getClass();
      Method okFuncTmp = null;
      try {
        if (okFunStr.equals("") == false) {
          okFuncTmp = cl.getDeclaredMethod(okFunStr);
          okFuncTmp.setAccessible(true);
        }
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      }
      final Method okFunc = okFuncTmp;
      String okName = okBtnName.equals("") ? UIUtil.getString(R.string.abc_btn_ok) : okBtnName;
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (!isValidContex(context)) return;
          AlertDialog.Builder ab = new AlertDialog.Builder(context);

          ab.setTitle(titleStr);
          ab.setMessage(content);
          ab.setPositiveButton(okName, new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                   try {
                                     if (okFunc != null)
                                       okFunc.invoke(thisObj);
                                   } catch (IllegalAccessException e) {
                                     Throwable t = e.getCause();
                                     t.printStackTrace();
                                     Log.e("solvobex", "警告窗口确定回调有误");
                                   } catch (InvocationTargetException e) {
                                     Throwable t = e.getCause();
                                     t.printStackTrace();
                                     Log.e("solvobex", "警告窗口确定回调有误");
                                   }
                                 }
                               }
          );

          // Back presses and taps outside cannot dismiss it, so only the OK button closes the
          // dialog.
          ab.setCancelable(false);
          UIUtil.ad = ab.create();
          UIUtil.ad.show();
        }
      }
      );
    }
  }

  /**
   * Same as the event-dispatching variant with a null param, so both buttons dispatch their event
   * id alone.
   */
  public static void showAlert( final String titleStr, final String content,
                                final String okBtnName, final String cancelBtnName,
                                final Context context,
                                final int okEventMsg, final int cancelEventMsg )
  {
    showAlert(titleStr, content, okBtnName, cancelBtnName, context, okEventMsg, cancelEventMsg, null);

  }

  /**
   * Each button dispatches its event id through EventMgr, adding param when it is not null. Button
   * names are used as given, with no fallback for empty strings.
   */
  public static void showAlert( final String titleStr, final String content,
                                final String okBtnName, final String cancelBtnName,
                                final Context context,
                                final int okEventMsg, final int cancelEventMsg,
                                final Object param )
  {
    if( isValidContex(context) )
    {
      handler.post(new Runnable()
                   {
                     @Override
                     public void run()
                     {
                       if (!isValidContex(context)) return;
                       AlertDialog.Builder ab = new AlertDialog.Builder(context);

                       ab.setTitle(titleStr);
                       ab.setMessage(content);
                       ab.setPositiveButton(okBtnName, new DialogInterface.OnClickListener()
                                            {
                                              @Override
                                              public void onClick(DialogInterface dialog, int which)
                                              {
                                                if( param == null )
                                                {
                                                  EventMgr.dispatch(okEventMsg);
                                                }
                                                else
                                                {
                                                  EventMgr.dispatch(okEventMsg, param);
                                                }
                                              }
                                            }
                       );

                       ab.setNegativeButton( cancelBtnName, new DialogInterface.OnClickListener()
                                             {
                                               @Override
                                               public void onClick(DialogInterface dialog, int whichButton)
                                               {
                                                 if( param == null )
                                                 {
                                                   EventMgr.dispatch(cancelEventMsg);
                                                 }
                                                 else
                                                 {
                                                   EventMgr.dispatch(cancelEventMsg, param);
                                                 }
                                               }
                                             }
                       );

                       ab.show();
                     }
                   }
      );
    }
  }

  /***
   * 快速获取string资源.
   * @param resID
   */
  public static String getString(int resID)
  {
    // Reads through AppGlobal.App rather than the current activity, so it does not depend on
    // isValidContex.
    return AppGlobal.App.getString(resID);
  }

  /***
   * 快速设置视图宽高.
   * @param v
   * @param w
   * @param h
   */
  public static void setViewSize( View v, int w, int h )
  {
    ViewGroup.LayoutParams lp = v.getLayoutParams();
    // A view that has no LayoutParams gets new ones built from w and h as given, so -1 and -2 then
    // mean MATCH_PARENT and WRAP_CONTENT.
    if( lp == null )
    {
      lp = new ViewGroup.LayoutParams(w, h);
    }
    // With existing params, a negative value leaves that side unchanged: setViewSize(v, 200, -1)
    // on a 100x50 view gives 200x50.
    if( w > -1 )
    {
      lp.width = w;
    }
    if( h > -1 )
    {
      lp.height = h;
    }
    v.setLayoutParams(lp);
  }

  /**
   * 根据屏幕比例，在主画布下,自动设置 宽高.
   * @param v
   * @param w
   * @param h
   */
  public static void setViewSizeAutoScale( View v, int w, int h )
  {
    // Scales by AppGlobal's screen factors and truncates: w 100 at factor 1.5 gives 150. A small
    // negative such as -1 at factor 0.5 truncates to 0 and so sets that side to 0 rather than
    // leaving it unchanged.
    setViewSize(v, (int)( w * AppGlobal.SCREEN_SCALE_W ), (int)( h * AppGlobal.SCREEN_SCALE_H ));
  }

  /**
   * 输出debug 信息.
   * @param msg
   */
  public static void addDebugInfo(String msg)
  {
    // Logs at debug level under the solvobex tag and also hands the message to LogFile.print.
    Log.d("solvobex", msg);
    LogFile.print(msg);
  }

  /**
   * A context is valid unless it is null or an Activity that is no longer usable. On API 19 and
   * later, an Activity whose decor view is detached from its window fails first; otherwise
   * LifeCycleUtil.isValidActivity decides. Contexts that are not Activities pass once non-null.
   */
  public static boolean isValidContex(Context mContext) {
    boolean isValid = true;

    if(mContext == null){
      isValid = false;
      Log.e("solvobex", "isValidContex: context is null ");
    }else{
      Activity act = null;
      if (mContext instanceof Activity) {
        act = ((Activity) mContext);
      }
      // isAttachedToWindow only exists from API 19, so older devices rely on the lifecycle check
      // alone.
      if(Build.VERSION.SDK_INT >= 19
          && act != null && !act.getWindow().getDecorView().isAttachedToWindow()){

        isValid = false;
      }else if(act != null && !LifeCycleUtil.isValidActivity(act)){
        isValid = false;
      }
    }
    return isValid;
  }

  /**
   * Converts a dimension resource to whole pixels with the current activity's resources,
   * truncating (10.5 px gives 10); 0 means that activity failed isValidContex.
   */
  public static int getPxFromDimensDp(int resID) {
    Context mContext = AppGlobal.appCurActivity;

    if(!isValidContex(mContext)){
      return 0;
    }
    return mContext.getResources().getDimensionPixelOffset(resID);
  }

  /**
   * Returns 0, which as a color is fully transparent, when the current activity fails
   * isValidContex.
   */
  public static int getColor(int resID) {
    Context mContext = AppGlobal.appCurActivity;

    if(!isValidContex(mContext)){
      return 0;
    }
    return mContext.getResources().getColor(resID);
  }

}
