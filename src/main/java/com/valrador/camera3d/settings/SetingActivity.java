/*
 * Runs the settings screen: initView shows the app version, then registers this activity as the
 * click listener on each row and icon, and onClick dispatches on the tapped id. A tap either
 * starts another settings screen, runs the update check, or tries to open a group-join link in an
 * external app. Each icon and its surrounding row share one case, so both react the same way. A
 * failed join attempt is reported through a dialog the user must acknowledge.
 */
package com.valrador.camera3d.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartalia.libsdk.update.Update;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.HttpUtil;
import com.valrador.camera3d.utils.Util;
import com.valrador.camera3d.widget.BackView;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.vrcamera.R;

public class SetingActivity extends BaseActivity implements OnClickListener{
	
	String TAG = "SetingActivity" ;
	public static final int MSG_WHAT_MOBILE = 0 ;
	public static final int MSG_WHAT_SDCARD = 1 ;
 
	BackView mBackArea ;
	PressedImageView update,feedback ;
	TextView savePath,currentVersion ;
	
	RelativeLayout updateLayout,feedbackLayout, aboutLayout,helpLayout,helpLayout1;
	
	AlertDialog selectPathDialog ;
	
	public static String TYPE_HELP = "help" ;
	public static String TYPE_ABOUT = "about" ;
	
	RelativeLayout joinQqGroup;
	public final static String QQ_KEY = "YOUR_QQ_GROUP_KEY";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seting) ;
		initView() ;
	}

	private void initView() {
		update = (PressedImageView)findViewById(R.id.update) ;
		feedback = (PressedImageView)findViewById(R.id.feedback) ;
		currentVersion = (TextView)findViewById(R.id.currentVersion) ;
		// The version shown comes from Util.getVersionName, the same value FeedBackActivity sends
		// as appver.
		currentVersion.setText(Util.getVersionName(getApplicationContext()));
		aboutLayout = (RelativeLayout)findViewById(R.id.aboutLayout) ;
		helpLayout = (RelativeLayout)findViewById(R.id.helpLayout) ;
		helpLayout1 = (RelativeLayout)findViewById(R.id.helpLayout1);
		updateLayout = (RelativeLayout)findViewById(R.id.updateLayout) ;
		feedbackLayout = (RelativeLayout)findViewById(R.id.feedbackLayout) ;
		joinQqGroup=(RelativeLayout)findViewById(R.id.join_qq_group);
		mBackArea = (BackView)findViewById(R.id.back_area) ;
		update.setOnClickListener(this);
		feedback.setOnClickListener(this);
		aboutLayout.setOnClickListener(this) ;
		helpLayout.setOnClickListener(this) ;
		helpLayout1.setOnClickListener(this);
		mBackArea.setOnClickListener(this) ;
		updateLayout.setOnClickListener(this) ;
		feedbackLayout.setOnClickListener(this) ;
		joinQqGroup.setOnClickListener(this) ;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null ;
		switch(v.getId()){
		case R.id.back_area :
			finish() ;
			// Called right after finish so that the slide animation replaces the default closing
			// transition.
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right) ;
			break ;
		case R.id.updateLayout :
		case R.id.update :
			CamLog.e(TAG, "检查更新") ;
			Update newUpdate = new Update(this);
			// Passes client id 8, which matches the clientId that FeedBackActivity reports.
			newUpdate.checkUpdate(8, true);
			break ;
		case R.id.feedbackLayout :
		case R.id.feedback :
			// Feedback opens only when getNetworkState does not return -1; otherwise the tap does
			// nothing and no message is shown.
			if(HttpUtil.getNetworkState(getApplicationContext()) != -1){
				intent = new Intent() ;
				intent.setClass(getApplicationContext(), FeedBackActivity.class) ;
				startActivity(intent) ;
			}
			break ;
		case R.id.aboutLayout :
			intent = new Intent() ;
			intent.setClass(getApplicationContext(), AboutActivity.class) ;
			startActivity(intent) ;
			break ;
		case R.id.helpLayout :
			intent = new Intent() ;
			intent.setClass(getApplicationContext(), HelpActivity.class) ;
			// helpType 0 and 1 make the two help rows open the same HelpActivity with different
			// values.
			intent.putExtra("helpType", 0) ;
			startActivity(intent) ;
			break ;
		case R.id.helpLayout1 :
			intent = new Intent() ;
			intent.setClass(getApplicationContext(), HelpActivity.class) ;
			intent.putExtra("helpType", 1) ;
			startActivity(intent) ;
			break ;
		case R.id.join_qq_group:
        boolean bJoinQQ = joinQQGroup(QQ_KEY);
        if (!bJoinQQ) {
          showAddQQFailedDialog();
        }
        break;
		}
	}

  /**
   * 发起添加群流程，调用后由手 Q 客户端申请加群
   *
   * @param key 由官网生成的 key
   * @return true 机器装有 qq，否则没安装 qq
   */
  public boolean joinQQGroup(String key) {
    Intent intent = new Intent();
    // The key is appended unencoded to the end of the already-encoded URI, so it must be URL-safe
    // as given.
    intent.setData(Uri
        .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
            + key));
    boolean bJoinQQ = true;

    try {
      // Success here only means some installed activity accepted the intent; when none handles the
      // scheme, startActivity throws ActivityNotFoundException, which is caught below.
      startActivity(intent);

    }
    catch (Exception e) {
      // Any exception, not only a missing handler, gives false and so leads to the failure dialog.
      bJoinQQ = false;
    }
    return bJoinQQ;
  }

  private void showAddQQFailedDialog() {
    AlertDialog dialog =
        new AlertDialog.Builder(this).setTitle(R.string.vr_sorry)
            .setMessage(R.string.vr_join_qq_group_failed).setCancelable(false)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            }).create();
    dialog.show();
  }
}
