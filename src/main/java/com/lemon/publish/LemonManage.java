/*
 * Keeps this game's settings and consent state in the SharedPreferences file named by
 * Main.packageName, plays short sounds through a SoundPool, and shows the user-agreement and
 * privacy dialogs. Every method reaches the app through the static Main.instance, so Main must
 * already exist when any of them runs. The two dialog builders, alertYszc and showRuleDialog, both
 * store their dialog in the shared dialog field, which the agree and against callbacks and the
 * checkbox listeners later cancel. The protocol text is fetched over HTTP on a background thread,
 * with a bundled asset as the fallback, and each outcome is reported by posting a Message to
 * Main.instance.dialogHandler. Sound needs InitSound before Play, and LoadVoice fills the on/off
 * flag that Play checks.
 */
package com.lemon.publish;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.freecall.king.MMUApplication;
import com.lemon.freecall.king.Main;
import com.lemon.freecall.king.R;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import rule.RuleListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import permissiondialog.RuleActivity;

/**
 * Implements RuleListener so that YinsiShow can pass itself to showRuleDialog. The agree, against,
 * oneClick and twoClick callbacks then run here.
 */
public class LemonManage implements RuleListener {

    /**
     * Sound switch read by Play. Any value above 0 plays sound. LoadVoice defaults it to 1 and
     * SaveVoice persists it under "SoundOpened".
     */
    public int bSoundOpened;
    /**
     * Holds whichever dialog alertYszc or showRuleDialog built last. agree, against and the click
     * listeners cancel that one instance, so a dialog must have been created before they run.
     */
    public Dialog dialog;
    /**
     * Persisted by LoadVoice and SaveVoice under the same key name, with a default of 0.
     */
    public int iBgIndex;
    /**
     * Persisted alongside iBgIndex under "iViewCardIndex", with a default of 0.
     */
    public int iViewCardIndex;
    final int iMobWinCount = 7;
    public SoundPool soundPool;
    /**
     * Filled by InitSound with keys 1 to 6 mapped to the sample IDs that SoundPool.load returns.
     * Play takes a sample ID directly rather than a key.
     */
    private HashMap<Integer, Integer> soundPoolMap;
    public TextView tv_cancle;
    public TextView tv_content;
    public Button tv_queding;
    public TextView tv_tongyi;
    public View tv_viewline;
    public TextView txtHide;
    final boolean bFirstDayNoGG = true;
    /**
     * Cached copy of the "ysxy" preference. YinsiShow, alertYszc and the network response each
     * re-read it before making a decision.
     */
    public boolean ysxyState = false;
    public CheckBox yszccheckBox;
    /**
     * Notice text for showRuleDialog. It contains two 《…》 titles, so that method turns both into
     * links: the first one calls oneClick and the second calls twoClick.
     */
    public String contextysxy = "欢迎使用空当接龙游戏，本游戏适用于18+年龄使用，如果您已满18+，请您仔细查看"
            +"\n•此游戏采取单机AI模式，严禁任何形式赌博或辅助赌博等违法行为"
            +"\n•《用户协议》和《隐私政策》帮助您了解我们收集、使用、存储个人信息的情况，以及您所享有的相关权利。"
            +"\n"
            +"\n•为了向您提供游戏数据文件生成存储、用户登录功能服务，我们需要使用您的一些存储权限，获取设备信息权限及信息。"
            +"\n"
            +"\n•我们会采用业界领先的安全技术保护好您的个人信息。"
            +"\n"
            +"\n您可以通过阅读完整版用户隐私政策，了解个人信息类型与用途的对应关系等更加详尽的个人信息处理规则。"
            +"\n"
            +"\n如您同意，请点击“同意”开始接受我们的服务。";
    public LinearLayout yszc_tongyi;
    public LinearLayout yszc_tongyitishi;
    /**
     * Protocol text. It is replaced either by the network response body or by the UserProtocol.txt
     * asset, whichever path initAssets takes.
     */
    public String ysxystr = "";

    /**
     * Decodes the stream as UTF-8 and rebuilds it line by line. readLine strips each terminator
     * and a "\n" is appended after every line, so "a\r\nb" becomes "a\nb\n". An empty stream gives
     * "". An IOException partway through returns the lines read so far.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch(UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line = "";
        try {
            while((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Stores the app's signing certificate in Main.instance.m_playid. If the package lookup fails,
     * the exception is printed and the field keeps its earlier value.
     */
    public void CheckAndChangeGG(int seed) {
        try {
            // Only the first signature is kept in m_playid.
            Main.instance.m_playid = Main.instance.getPackageManager().getPackageInfo(Main.instance.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when today is the recorded first day. On the very first call nothing is stored,
     * so today is saved and true is returned at once.
     */
    public boolean CheckFirstDay() {
        String PREFS_NAME = Main.packageName;
        SharedPreferences setting = Main.instance.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        int iyear = setting.getInt("FirstYear", 0);
        // A year of 0 is the getInt default, which means SaveFirstDay has never run.
        if(iyear == 0) {
            SaveFirstDay();
            return true;
        }
        int year = setting.getInt("FirstYear", 0);
        int month = setting.getInt("FirstMonth", 0);
        int day = setting.getInt("FirstDay", 0);
        Calendar calendar = Calendar.getInstance();
        int iyear2 = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March gives 2 and becomes 3 here. This matches the
        // 1-based month that SaveFirstDay wrote.
        int month2 = calendar.get(Calendar.MONTH) + 1;
        int day2 = calendar.get(Calendar.DAY_OF_MONTH);
        Log.v("onCreate","datecompare:"+ year +","+ iyear2 +","+ month +","+ month2 +","+ day +","+ day2);
        // Year, month and day must all match, so from the next calendar day onward this returns
        // false.
        return year == iyear2 && month == month2 && day == day2;
    }

    /**
     * Same first-day test as CheckFirstDay, but it uses its own FirstGG* keys. The two records are
     * set and compared independently.
     */
    public boolean CheckIsFirstGGDay() {
        String PREFS_NAME = Main.packageName;
        SharedPreferences setting = Main.instance.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        int iyear = setting.getInt("FirstGGYear", 0);
        if(iyear == 0) {
            SaveFirstGGDay();
            return true;
        }
        int year = setting.getInt("FirstGGYear", 0);
        int month = setting.getInt("FirstGGMonth", 0);
        int day = setting.getInt("FirstGGDay", 0);
        Calendar calendar = Calendar.getInstance();
        int iyear2 = calendar.get(Calendar.YEAR);
        int month2 = calendar.get(Calendar.MONTH) + 1;
        int day2 = calendar.get(Calendar.DAY_OF_MONTH);
        Log.v("onCreate","datecompare:"+ year +","+ iyear2 +","+ month +","+ month2 +","+ day +","+ day2);
        return year == iyear2 && month == month2 && day == day2;
    }

    /**
     * Returns the string last passed to Savedate, or "" if none was ever saved.
     */
    public String Getdate() {
        String PREFS_NAME = Main.packageName;
        SharedPreferences setting = Main.instance.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        String softupdate = setting.getString("softupdate", "");
        return softupdate;
    }

    /**
     * Must run before Play. The pool mixes at most 4 streams at once on the music stream, and each
     * load is asynchronous and returns its sample ID immediately.
     */
    public void InitSound() {
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<Integer, Integer>();
        soundPoolMap.put(1, soundPool.load(Main.instance, R.raw.card1, 1));
        soundPoolMap.put(2, soundPool.load(Main.instance, R.raw.good, 1));
        soundPoolMap.put(3, soundPool.load(Main.instance, R.raw.error, 1));
        soundPoolMap.put(4, soundPool.load(Main.instance, R.raw.score, 1));
        soundPoolMap.put(5, soundPool.load(Main.instance, R.raw.pop, 1));
        soundPoolMap.put(6, soundPool.load(Main.instance, R.raw.begin, 1));
    }

    /**
     * Returns false on the recorded first day and true on every later day. Because it goes through
     * CheckFirstDay, the first call ever also records today as the first day.
     */
    public boolean IsViewGG() {
        if(CheckFirstDay()) {
            return false;
        }
        return true;
    }

    /**
     * Defaults are sound on (1) and index 0 for both the background and the card view, so a fresh
     * install starts with sound enabled.
     */
    public void LoadVoice() {
        String PREFS_NAME = Main.packageName;
        SharedPreferences setting = Main.instance.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        bSoundOpened = setting.getInt("SoundOpened", 1);
        iBgIndex = setting.getInt("iBgIndex", 0);
        iViewCardIndex = setting.getInt("iViewCardIndex", 0);
    }

    /**
     * Plays the given sample ID at full left and right volume, priority 0, no loop and normal
     * rate. Nothing plays when bSoundOpened is 0 or negative.
     */
    public void Play(int sound) {
        if(bSoundOpened > 0) {
            soundPool.play(sound, 1, 1, 0, 0, 1);
        }
    }

    /**
     * Overwrites any existing first-day record with today. commit writes to disk synchronously
     * before returning.
     */
    public void SaveFirstDay() {
        Log.v("Main", "SaveFirstDay");
        String PREFS_NAME = Main.packageName;
        SharedPreferences setting = Main.instance.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        editor.putInt("FirstYear", year);
        editor.putInt("FirstMonth", month);
        editor.putInt("FirstDay", day);
        editor.commit();
    }

    /**
     * Overwrites the FirstGG* record with today. It is called from CheckIsFirstGGDay only when
     * that record is missing.
     */
    public void SaveFirstGGDay() {
        Log.v("Main", "SaveFirstGGDay");
        String PREFS_NAME = Main.packageName;
        SharedPreferences setting = Main.instance.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        editor.putInt("FirstGGYear", year);
        editor.putInt("FirstGGMonth", month);
        editor.putInt("FirstGGDay", day);
        editor.commit();
    }

    /**
     * Writes the three fields that LoadVoice reads, so changes made in memory survive a restart
     * only after this call.
     */
    public void SaveVoice() {
        String PREFS_NAME = Main.packageName;
        SharedPreferences setting = Main.instance.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt("SoundOpened", bSoundOpened);
        editor.putInt("iViewCardIndex", iViewCardIndex);
        editor.putInt("iBgIndex", iBgIndex);
        editor.commit();
    }

    /**
     * Stores the string that Getdate returns under the key "softupdate".
     */
    public void Savedate(String softupdate) {
        String PREFS_NAME = Main.packageName;
        SharedPreferences setting = Main.instance.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString("softupdate", softupdate);
        editor.commit();
    }

    /**
     * Shows the rule dialog only while the "ysxy" preference is still false. Once agree stores
     * true, later calls do nothing.
     */
    public void YinsiShow() {
        String PREFS_NAME = Main.packageName;
        SharedPreferences setting = Main.instance.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        ysxyState = setting.getBoolean("ysxy", false);
        if(!ysxyState) {
            // ysxyState is always false at this point, so showRuleDialog gets cancel=false. The
            // dialog cannot be dismissed by back or an outside tap, and it shows the notice row
            // instead of the checkbox.
            showRuleDialog(ysxyState, Main.instance, "用户协议和隐私政策概要", contextysxy, R.color.white, this);
        }
    }

    /**
     * Stores the refusal, closes the dialog, finishes Main and kills the process. Because "ysxy"
     * stays false, YinsiShow shows the dialog again on the next launch.
     */
    @Override
    public void against() {
        SharedPreferences setting = Main.instance.getSharedPreferences(Main.packageName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean("ysxy", false);
        editor.commit();
        dialog.cancel();
        Main.instance.finish();
        Process.killProcess(Process.myPid());
    }

    /**
     * Stores consent before anything else, so a later YinsiShow will not reopen the dialog. It
     * then re-runs the application's onCreate, and only then tells MiCommplatform that the user
     * agreed before asking it to log in.
     */
    @Override
    public void agree() {
        SharedPreferences setting = Main.instance.getSharedPreferences(Main.packageName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean("ysxy", true);
        editor.commit();
        dialog.cancel();
        MMUApplication.getInstance().onCreate();
        MiCommplatform.getInstance().onUserAgreed(Main.instance);
        MiCommplatform.getInstance().miLogin(Main.instance, Main.instance);
    }

    /**
     * Builds the popup-layout consent dialog. Whether it is shown depends on the stored first day
     * and on consent already given. It also starts the protocol text download.
     */
    public void alertYszc() {
        View inflate = LayoutInflater.from(Main.instance).inflate(R.layout.rekp_popup_layout, null);
        TextView tv_title = (TextView) inflate.findViewById(R.id.tv_title);
        tv_cancle = (TextView) inflate.findViewById(R.id.tv_cancle);
        tv_tongyi = (TextView) inflate.findViewById(R.id.tv_tongyi);
        tv_content = (TextView) inflate.findViewById(R.id.tv_content);
        tv_viewline = inflate.findViewById(R.id.tv_viewline);
        tv_queding = (Button) inflate.findViewById(R.id.tv_queding);
        yszc_tongyi = (LinearLayout) inflate.findViewById(R.id.yszc_tongyi);
        yszccheckBox = (CheckBox) inflate.findViewById(R.id.yszccheckBox);
        String PREFS_NAME = Main.packageName;
        SharedPreferences setting = Main.instance.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        ysxyState = setting.getBoolean("ysxy", false);
        int year = setting.getInt("FirstYear", 0);
        int y = setting.getInt("FirstMonth", 0);
        int w = setting.getInt("FirstDay", 0);
        // Month and day are zero-padded to fit the "yyyy-MM-dd" pattern: a stored month of 3 and
        // day of 7 become "03" and "07".
        String month = String.valueOf(y);
        if(month.length() == 1) {
            month = "0" + month;
        }
        String day = String.valueOf(w);
        if(day.length() == 1) {
            day = "0" + day;
        }
        String inf = "" + year + "-" + month + "-" + day;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        Date begindate;
        Date enddate;
        boolean post = false;
        try {
            begindate = simpleDateFormat.parse(inf);
            enddate = simpleDateFormat.parse("2020-03-19");
            // A first day on or after the fixed cutoff sets post. An earlier first day stores
            // consent as already given, but ysxyState was read before this write, so the decision
            // below still uses the earlier value.
            if(begindate.getTime() >= enddate.getTime()) {
                post = true;
            } else if(begindate.getTime() < enddate.getTime()) {
                SharedPreferences.Editor editor = setting.edit();
                editor.putBoolean("ysxy", true);
                editor.commit();
            }
        } catch(Exception e) {
            e.getMessage();
        }
        // Starts the asynchronous download. The return value is not used here; the result arrives
        // later as a dialogHandler message.
        initAssets("yszc.txt");
        dialog = new Dialog(Main.instance, R.style.popup_dialog_theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(inflate);
        // The year check keeps a device that has no first-day record from showing the dialog
        // through post alone.
        if(year != 0 && post) {
            dialog.show();
        }
        // Also shown when consent was already stored. When both conditions hold, show is called
        // twice on the same dialog.
        if(ysxyState) {
            dialog.show();
        }
        tv_title.setText("隐私政策和用户协议");
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        DisplayMetrics metrics = Main.instance.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Sizes the window to 55% of the screen width and 70% of its height. On a 1920x1080 screen
        // that is 1056 by 756 pixels.
        p.width = (int) (width * 0.55);
        p.height = (int) (height * 0.7);
        dialog.getWindow().setAttributes(p);
        // This button cancels the dialog and kills the process without finishing the activity
        // first.
        tv_queding.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.cancel();
                Process.killProcess(Process.myPid());
            }
        });
        // Finishes Main before killing the process.
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Main.instance.finish();
                Process.killProcess(Process.myPid());
            }
        });
        // Stores consent, notifies MiCommplatform and starts login, then asks Main to load the
        // banner 3000 ms later. The Handler is created on the click thread, which is the UI
        // thread, so the runnable also runs there.
        tv_tongyi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SharedPreferences setting = Main.instance.getSharedPreferences(Main.packageName,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = setting.edit();
                editor.putBoolean("ysxy", true);
                editor.commit();
                dialog.cancel();
                MiCommplatform.getInstance().onUserAgreed(Main.instance);
               MiCommplatform.getInstance().miLogin(Main.instance, Main.instance);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Main.instance.loadBannerAd();
                    }
                }, 3000);
            }
        });
        // Either checkbox state closes the dialog. Checking it stores consent as true and
        // unchecking stores false.
        yszccheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    SharedPreferences setting = Main.instance.getSharedPreferences(Main.packageName,
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = setting.edit();
                    editor.putBoolean("ysxy", true);
                    editor.commit();
                    dialog.cancel();
                } else {
                    SharedPreferences setting = Main.instance.getSharedPreferences(Main.packageName,
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = setting.edit();
                    editor.putBoolean("ysxy", false);
                    editor.commit();
                    dialog.cancel();
                }
            }
        });
    }

    public void beginshowAd() {
        Main.instance.delayHandler.postDelayed(new Runnable() {
            public void run() {
            }
        }, 5000);
    }

    /**
     * Reads the bundled UserProtocol.txt through getString into ysxystr. If the asset cannot be
     * opened, the IOException is printed and ysxystr keeps its earlier value.
     */
    public void getAssetTxt() {
        try {
            InputStream inputStream = Main.instance.getAssets().open("UserProtocol.txt");                               //加载.apk包中的txt文件
            ysxystr = getString(inputStream);
            inputStream.close();
            System.out.println("ysxystr=" + ysxystr);
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The request is only queued, so this returns ysxystr as it was before the response arrives.
     * The callbacks run on an OkHttp worker thread and report back by sending a Message to Main's
     * dialogHandler.
     */
    public String initAssets(String AssetDiName) {
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url("http://www.publisher.example/update/Protocolm/Protocolfreecell.txt")
                .build();
        //请求入队进行加载
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                getAssetTxt();
                Message message = new Message();
                message.arg1 = 3;
                Main.instance.dialogHandler.sendMessage(message);
            }

            //请求结果是异步调用的
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A successful body replaces ysxystr. arg1 is 4 if consent is already stored and 3
                // otherwise.
                if(response.isSuccessful()) {
                    ysxystr = response.body().string();
                    String PREFS_NAME = Main.packageName;
                    SharedPreferences setting = Main.instance.getSharedPreferences(PREFS_NAME,
                            Context.MODE_PRIVATE);
                    ysxyState = setting.getBoolean("ysxy", false);
                    if(ysxyState) {
                        Message message = new Message();
                        message.arg1 = 4;
                        Main.instance.dialogHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.arg1 = 3;
                        Main.instance.dialogHandler.sendMessage(message);
                    }
                }
                int code = response.code();
                // A 404 is not successful, so it takes the asset fallback with arg1 3. Any other
                // failing code sends no message and leaves ysxystr as it was.
                if(code == 404) {
                    getAssetTxt();
                    Message message = new Message();
                    message.arg1 = 3;
                    Main.instance.dialogHandler.sendMessage(message);
                }
                // Closing releases the connection. On a successful response the body was already
                // fully read by string().
                response.close();
            }
        });
        return ysxystr;
    }

    /**
     * Reports whether the device's SIM is ready, according to TelephonyManager.
     */
    public boolean isHasCard(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only a ready SIM counts as having a card. Absent, locked and unknown states all return
        // false.
        int simState = telephony.getSimState();
        if(simState == TelephonyManager.SIM_STATE_READY) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for a null context or when there is no active network. Otherwise it returns
     * whether the active network is available.
     */
    public boolean isNetworkConnected(Context context) {
        if(context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if(mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Called from the first 《…》 link in the notice. It opens RuleActivity with privateRule false
     * and the user-rules page address.
     */
    @Override
    public void oneClick() {
        Intent intent = new Intent(Main.instance, RuleActivity.class);
        intent.putExtra("privateRule", false);
        intent.putExtra("url", "http://www.publisher.example/update/Protocolm/muserRules.html");
        Main.instance.startActivity(intent);
    }

    /**
     * cancel controls both whether back or an outside tap can close the dialog and which row
     * appears. colorId tints both links. The notice must contain at least one 《 and 》, because the
     * span ranges come from their positions.
     */
    public void showRuleDialog(boolean cancel, Context context, String info, String notice,
                               int colorId, final RuleListener ruleListener) {

        dialog = new Dialog(context, R.style.transparentDialog);
        dialog.setCanceledOnTouchOutside(cancel);
        dialog.setCancelable(cancel);
        dialog.setContentView(R.layout.rekp_dialog_rule_judge);
        DisplayMetrics metrics = Main.instance.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (width * 0.7);
        p.height = (int) (height * 0.7);
        dialog.getWindow().setAttributes(p);
        dialog.show();
        TextView btn_confirm = (TextView) dialog.findViewById(R.id.tv_tongyi);
        TextView btn_cancel = (TextView) dialog.findViewById(R.id.tv_cancle);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_notice = (TextView) dialog.findViewById(R.id.tv_notice);
        tv_title.setText(info);
        yszc_tongyi = (LinearLayout) dialog.findViewById(R.id.yszc_tongyi);
        yszc_tongyitishi = (LinearLayout) dialog.findViewById(R.id.yszc_tongyitishi);
        yszccheckBox = (CheckBox) dialog.findViewById(R.id.yszccheckBox);
        // A cancelable dialog shows the checkbox row. A non-cancelable one shows the notice row
        // instead.
        if(cancel) {
            yszc_tongyi.setVisibility(View.VISIBLE);
            yszc_tongyitishi.setVisibility(View.GONE);
        } else {
            yszc_tongyi.setVisibility(View.GONE);
            yszc_tongyitishi.setVisibility(View.VISIBLE);
        }
        // The first link runs from the first 《 to just past the first 》. In contextysxy that range
        // is exactly 《用户协议》.
        int startIndex = notice.indexOf("《");//前置
        int endIndex = notice.indexOf("》") + 1;

        // The search starts one character past the first 《, so it finds a second title or returns
        // -1 when there is only one.
        int startPrivacy = notice.indexOf("《", startIndex + 1);
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        spanStr.append(notice);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(ruleListener != null) {
                    ruleListener.oneClick();
                }
            }

        };

        spanStr.setSpan(clickableSpan, startIndex, endIndex,

                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_notice.setText(spanStr);
        // Tints the same range as the first ClickableSpan with the given color resource.
        ForegroundColorSpan clickSpan = new ForegroundColorSpan(context.getResources().getColor(colorId));
        spanStr.setSpan(clickSpan, startIndex, endIndex, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what delivers taps on the text to the ClickableSpan.
        tv_notice.setMovementMethod(LinkMovementMethod.getInstance());
        tv_notice.setText(spanStr);


        // The second link runs from the second 《 to just past the last 》. With two titles, as in
        // contextysxy, it covers exactly 《隐私政策》.
        if(startPrivacy != -1) {
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if(ruleListener != null) {
                        ruleListener.twoClick();
                    }
                }

            };

            ForegroundColorSpan clickSpan2;
            spanStr.setSpan(clickableSpan2, startPrivacy, notice.lastIndexOf("》") + 1,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv_notice.setText(spanStr);

            clickSpan2 = new ForegroundColorSpan(context.getResources().getColor(colorId));

            spanStr.setSpan(clickSpan2, startPrivacy, notice.lastIndexOf("》") + 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_notice.setMovementMethod(LinkMovementMethod.getInstance());
            tv_notice.setText(spanStr);
        }
        // Dismisses the dialog before calling agree. YinsiShow passes this class as the listener,
        // and its agree cancels the same dialog again.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                dialog.dismiss();

                if(ruleListener != null) {
                    ruleListener.agree();
                }

            }

        });

        // Dismisses the dialog and then hands off to against. In this class that callback ends the
        // process.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                dialog.dismiss();

                if(ruleListener != null) {
                    ruleListener.against();
                }

            }

        });
        // Same checkbox behaviour as in alertYszc, except that unchecking also stores false under
        // "ysxyQX".
        yszccheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    SharedPreferences setting = Main.instance.getSharedPreferences(Main.packageName,
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = setting.edit();
                    editor.putBoolean("ysxy", true);
                    editor.commit();
                    dialog.cancel();
                } else {
                    SharedPreferences setting = Main.instance.getSharedPreferences(Main.packageName,
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = setting.edit();
                    editor.putBoolean("ysxy", false);
                    editor.putBoolean("ysxyQX", false);
                    editor.commit();
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * Called from the second 《…》 link. It opens RuleActivity with privateRule true and the
     * privacy-policy page address.
     */
    @Override
    public void twoClick() {
        Intent intent = new Intent(Main.instance, RuleActivity.class);
        intent.putExtra("privateRule", true);
        intent.putExtra("url", "http://www.publisher.example/update/Protocolm/privateRulefreecell.html");
        Main.instance.startActivity(intent);
    }

    private void MultPermission() {
    }

    public void rule(boolean cancel) {
    }
}
