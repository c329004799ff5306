package com.almetix.commonrequestauthority;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.util.List;

@SuppressLint("NewApi")
public class AppRegister extends AsyncTask<Void, Integer, SparseArray<String>> implements LicenseConstants {

    public static final String TAG = "AppRegister";

    /**
     * When true, onPostExecute logs the raw status code and value.
     */
    public static boolean DEBUG = false;

    protected Context context;

    protected AlertDialog alertDialog;
    protected ProgressDialogListener progressDialogListener;

    /**
     * Status code to message text; filled in initPaths and read in onPostExecute.
     */
    protected SparseArray<String> error_info;

    /**
     * Static, so every instance shares it; each construction overwrites it before handing it to
     * the delegate factory.
     */
    protected static String licFilePath;

    /**
     * Days left, parsed from the result for status 200.
     */
    protected long validTime;

    /**
     * Sets nothing: context, delegate and error_info stay null and no task is started.
     */
    public AppRegister() {

    }

    /**
     * 客户端注册
     *
     * @param context                   上下文
     * @param mCopyRight                注册授权信息
     * @param mRegisterProductTypeValue 注册产品类型
     * @param mRegisterTypeValue        注册类型
     * @param extsInfo                  扩展信息
     */
    public AppRegister(Context context, String mCopyRight, String mRegisterProductTypeValue, String mRegisterTypeValue, String extsInfo) {
        this.context = context;
        // Must run before a delegate is built, since it sets the licFilePath passed to both
        // factories.
        initPaths();
        if (!TextUtils.isEmpty(mCopyRight)) {
            try {
                // 新格式的授权信息可以成功解密，旧格式的不能
                boolean isNewRegister = CryptoUtils.decrypt(mCopyRight, "YOUR_ENCRYPTION_KEY", 0) != null;
                if (isNewRegister) {
                    Log.v(TAG, "AppRegisterTask");
                    delegate = RegisterTask.getInstance(context, mCopyRight, licFilePath, mRegisterProductTypeValue, mRegisterTypeValue, extsInfo);
                } else {
                    Log.v(TAG, "AlmeTixPermitManage");
                    delegate = LicenseManager.getInstance(context, mCopyRight, licFilePath);
                }
                // Must come after delegate is assigned, because doInBackground dereferences it on
                // the worker thread.
                execute();
            } catch (Exception e) {
                Log.e(TAG, "AppRegister Exception=" + e.toString());
                String message = "注册异常："+e.toString();
                showDialog("提示",message,true,false);
            }
        } else {
            showDialog("提示","注册授权信息为空！",true,false);
        }
    }

    private void initPaths() {
        String temp = "/sdcard/Android/data/" + context.getPackageName();
        File fq = new File(temp);
        if (!fq.exists()) {
            fq.mkdirs();
        }

        licFilePath = temp + "/iApp.lic";
        //初始化错误提示信息
        error_info = new SparseArray<String>();
        error_info.put(100, "试用许可已到期，请联系示例公司！");
        error_info.put(101, "授权文件时间无效，且网络异常！");
        error_info.put(102, "期限许可已到期，请联系示例公司！");
        error_info.put(103, "授权文件时间无效！");
        error_info.put(104, "注册失败，原因：");
        error_info.put(105, "单位名称、授权码、设备唯一号匹配不成功！系统将自动删除本地注册文件！");
        error_info.put(106, "网络异常！");
        error_info.put(107, "注册授权信息为空！");
        error_info.put(110, "注册授权信息异常！");
        error_info.put(300, "注册失败，原因：");
        error_info.put(108, "产品不匹配！");
        error_info.put(109, "本地授权文件异常，请手动删除后再操作！");
        error_info.put(111, "期限许可未生效！");
    }

    /**
     * Does the real background work; this instance's own onPostExecute handles the result.
     */
    private AppRegister delegate;

    @Override
    protected SparseArray<String> doInBackground(Void... arg0) {
        return delegate.doInBackground(arg0);
    }

    public void setDialogListener(ProgressDialogListener progressDialogListener) {
        this.progressDialogListener = progressDialogListener;
    }

    /**
     * Finishes the activity even when no dialog was ever shown.
     */
    public void closeDialog(Activity activity) {
        if(alertDialog != null) {
            alertDialog.dismiss();
        }
        activity.finish();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(SparseArray<String> result) {
        super.onPostExecute(result);

        String alertDialogTitle = "";
        String alertDialogMessage = "";
        boolean cancelable = false;
        boolean needAddExitBtn = false;    //显示退出按钮
        boolean showRegistrationFailedDialog = true;

        // Only the first entry is read, so the result must hold at least one.
        int register_result_key = result.keyAt(0);
        String register_result_value = result.valueAt(0);

        String[] arrays = register_result_value.split(",");
        // The third field wins when there are more than two: "a,b,30" gives "30", while "timeout"
        // gives "timeout".
        String res = arrays.length > 2 ? arrays[2] : arrays[0];

        if(DEBUG) {
            Log.v(TAG, "test register_result_key:" + register_result_key + ",register_result_value==" + register_result_value);
        }

        // Codes 201 and 202 show no dialog at all.
        switch (register_result_key) {
            case 201:
            case 202:
                showRegistrationFailedDialog = false;
                break;
            case 200://尊敬的客户软件即将到期，请马上注册
                // res must be a decimal number here, otherwise parseLong throws
                // NumberFormatException.
                this.validTime  = Long.parseLong(res);
                alertDialogTitle = "温馨提示";
                alertDialogMessage = "示例公司：您的软件还有" + validTime + "天将过期，请及时注册！";
                cancelable = true;
                needAddExitBtn = false;
                break;
            case 104:
            case 300://注册失败，并显示失败原因
                alertDialogTitle = "注册失败";
                // For 104 with res "timeout", the message is the 104 prefix followed by "timeout".
                alertDialogMessage = error_info.get(register_result_key) + res;
                needAddExitBtn = true;
                break;
            default:
                alertDialogTitle = "提示";
                // Codes missing from error_info fall back to the generic unknown-error text.
                alertDialogMessage = TextUtils.isEmpty(error_info.get(register_result_key))?"未知异常":error_info.get(register_result_key);
                needAddExitBtn = true;

                break;
        }
        if(showRegistrationFailedDialog){
            showDialog(alertDialogTitle, alertDialogMessage, needAddExitBtn, cancelable);
        }
    }

    private void showDialog(String alertDialogTitle, String alertDialogMessage, boolean needAddExitBtn, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setMessage(alertDialogMessage);
        builder.setTitle(alertDialogTitle);
        if(needAddExitBtn) {
            // The null listener is replaced after show(), because getButton only returns the
            // button once the dialog is shown.
            builder.setPositiveButton("退出", null);
        }
        alertDialog = builder.create();
        alertDialog.setCancelable(cancelable);
        boolean isActivityRunning = true;
        if(isActivityRunning) {
            alertDialog.show();
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // 没有退出按钮时不设置监听
            if (positiveButton != null) {
                // A listener set directly on the button replaces the dialog's default handling, so
                // a click does not dismiss it; the listener decides what happens.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(progressDialogListener != null) {
                            progressDialogListener.onExitDialog();
                        }
                    }
                });
            }
        }
    }

    /**
     * Scans running tasks for one whose base activity belongs to this package, comparing names
     * case-insensitively.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (context.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps "0" to "3" onto license type labels; any other string gives an empty string, and null
     * throws.
     */
    protected String getAuthorizationType(String authorizationType)
    {
        String returnTxt = "";
        if (authorizationType.equals("0")) {
            returnTxt = "永久许可";
        }
        else if (authorizationType.equals("1")) {
            returnTxt = "期限许可";
        }
        else if (authorizationType.equals("2")) {
            returnTxt = "无限许可";
        }
        else if (authorizationType.equals("3")) {
            returnTxt = "试用许可";
        }
        return returnTxt;
    }

    public interface ProgressDialogListener {
        void onExitDialog();
    }
}
