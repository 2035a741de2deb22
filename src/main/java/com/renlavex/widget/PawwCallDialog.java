/*
 * Asks for the current password and checks it with the server before opening AlterActivity. init
 * builds the dialog from paw_dialog_layout inside the dialog's own decor view and sends both
 * buttons to onClick. The confirm button trims the typed text and passes it to initData. initData
 * posts the text together with the user ticket from MyApp. On a status of "1" it starts
 * AlterActivity with the password as the "userpsw" extra and closes the dialog. The activity's
 * Application must be a MyApp.
 */
package com.renlavex.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.user.AlterActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class PawwCallDialog implements View.OnClickListener {

	Dialog dialog;
	Activity activity;
	String callNumber;
	private TextView cancel;
	private TextView phone;

	private TextView phone_number;

	private TextView phone_con;
	private String userpaw;

	private EditText etxtMobile;

	public PawwCallDialog(Activity activity, String callNumber, String userpaw) {
		this.activity = activity;
		this.callNumber = callNumber;
		this.userpaw = userpaw;

		init();
	}

	private void init() {
		dialog = new Dialog(activity);
		ViewGroup decorView = (ViewGroup) dialog.getWindow().getDecorView();
		// Removing the decor view's children and making it transparent lets the inflated layout
		// supply the dialog's whole frame and background.
		decorView.removeAllViews();
		decorView.setBackgroundColor(Color.TRANSPARENT);

		LayoutInflater.from(activity).inflate(R.layout.paw_dialog_layout,
				decorView, true);
		phone_number = (TextView) decorView
				.findViewById(R.id.call_phone_number);
		phone_con = (TextView) decorView.findViewById(R.id.call_phone_con);
		cancel = (TextView) decorView.findViewById(R.id.call_cancel);
		phone = (TextView) decorView.findViewById(R.id.call_phone);
		
		etxtMobile = (EditText) decorView.findViewById(R.id.etxtMobile);

		cancel.setOnClickListener(this);
		phone.setOnClickListener(this);
	}

	public void showDialog() {
		dialog.show();
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	/**
	 * 弹出框显示内容
	 *
	 * @param cont
	 *            显示内容
	 */
	public void setMessage(CharSequence cont) {
		phone_con.setVisibility(View.VISIBLE);
		phone_con.setText(cont);
	}

	/**
	 * 设置确定按钮监听
	 *
	 * @param l
	 *            监听事件
	 */
	public void setNegativeButtonListener(View.OnClickListener l) {
		// Replaces the default handler on the confirm button, so the password check in onClick no
		// longer runs for it.
		phone.setOnClickListener(l);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_cancel:
			dialog.dismiss();
			break;
		case R.id.call_phone:
			 // This local shadows the constructor's userpaw, so the server check always uses what
			 // was typed.
			 String userpaw=etxtMobile.getText().toString().trim();
			 initData(userpaw);
			break;
		default:
			break;
		}
	}

	private void initData(final String userpaw) {
		// The text was trimmed before this check, so input made only of spaces also counts as
		// empty.
		if (userpaw.equals("")) {
			Toast.makeText(activity, "密码不能为空", Toast.LENGTH_SHORT).show();

		} else {
			MyApp myApp = (MyApp) activity.getApplication();
			final String token=myApp.getUserTicket();
			String url = "https://server.example:8090/huodong/mbuser/auth/chkPassword.json";

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("userPass", userpaw);

			RemoteDataHandler.asyncPost(url, params, activity, false,
					new RemoteDataHandler.Callback() {
						@Override
						@SuppressLint("ShowToast")
						public void dataLoaded(ResponseData data) {
							String json = data.getJson();
							// A null or empty response is reported as a server or network problem.
							if (json != null && !json.equals("")) {
								try {
									JSONObject jsonObject = new JSONObject(json);
									// 取json数据

									final String result = jsonObject
											.getString("status");

									// Any status other than "1" counts as a wrong password; a
									// reply without a status field throws into the catch block,
									// which shows nothing.
									if (result.equals("1")) {
										activity.startActivity(new Intent(
													activity,
													AlterActivity.class)
													.putExtra("userpsw", userpaw));

										dialog.dismiss();
									} else {
										Toast.makeText(activity, "密码不正确", Toast.LENGTH_SHORT).show();
									};
								} catch (Exception e) {
								}
							} else
								Toast.makeText(activity, "服务器或网络异常", Toast.LENGTH_SHORT).show();
						}
					});
		}

	}
}
