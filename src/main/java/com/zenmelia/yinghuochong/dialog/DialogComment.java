/*
 * Comment input overlaid on a caller's ViewGroup rather than shown in its own window. show adds
 * the inflated layout to root, focuses the field, raises the keyboard and arms the send button for
 * one target. Sending posts the operation id, the stored user id and the trimmed text. A status of
 * 1 removes the overlay and tells the listener, which receives the same position, id and container
 * passed to show. Tapping the layout's background also removes it.
 */
package com.zenmelia.yinghuochong.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业评论输入框，盖在页面上
 */
public class DialogComment {

	private Context context;
	private ViewGroup root;
	private View view;
	private EditText edit_comment;
	private TextView send_text;
	private InputMethodManager input;
	/**
	 * Called on every successful send, so it must be set before show.
	 */
	private OnCommentSuccessListener mOnCommentSuccessListener;

	public DialogComment(Context context, ViewGroup root) {
		this.context = context;
		this.root = root;
		// root supplies only the layout params here. attachToRoot false keeps the view detached
		// until show adds it.
		view = LayoutInflater.from(context).inflate(R.layout.comment_layout, root, false);
		edit_comment = view.findViewById(R.id.edit_comment);
		send_text = view.findViewById(R.id.send_text);
		input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 点输入框以外的地方关闭
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setmOnCommentSuccessListener(OnCommentSuccessListener mOnCommentSuccessListener) {
		this.mOnCommentSuccessListener = mOnCommentSuccessListener;
	}

	public void show(final int position, final int operationId, final ViewGroup container) {
		// Adds the view on every call, so show must not run again while it is still attached,
		// because a View can have only one parent.
		root.addView(view);
		edit_comment.requestFocus();
		// Flag 0 requests the keyboard without forcing it.
		input.showSoftInput(edit_comment, 0);
		// Replaced on each show, so a click always uses the latest position, id and container.
		send_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String content = edit_comment.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(context, "请输入评论内容", Toast.LENGTH_SHORT).show();
					return;
				}
				// Disabled during the request so repeated taps send only one comment. It is
				// re-enabled in the callback whatever the result.
				send_text.setEnabled(false);
				String url = "https://api.example:8090/huodong/opcomment/savecomment.json";
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("operationid", operationId + "");
				params.put("userid", MyApp.getInstance().getUserid());
				params.put("commentcontent", content);
				RemoteDataHandler.asyncPost(url, params, context, true, new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						send_text.setEnabled(true);
						String json = data.getJson();
						// An empty body or the text "null" is treated as a network or server
						// failure.
						if (TextUtils.isEmpty(json) || "null".equals(json)) {
							Toast.makeText(context, "网络或服务器异常", Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							// Only status 1 counts as success. Any other value leaves the overlay
							// open with a failure toast, so the text can be sent again.
							if (new JSONObject(json).getInt("status") == 1) {
								dismiss();
								Toast.makeText(context, "评论成功！", Toast.LENGTH_SHORT).show();
								mOnCommentSuccessListener.onCommentSuccess(position, content, operationId, container);
							} else {
								Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A body that is not JSON or lacks status is only logged; the overlay
							// stays and no toast appears.
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	private void dismiss() {
		// Hides the keyboard before removing the view, while the field still has a window token.
		input.hideSoftInputFromWindow(edit_comment.getWindowToken(), 0);
		root.removeView(view);
	}

	public interface OnCommentSuccessListener {
		void onCommentSuccess(int position, String content, int operationId, ViewGroup container);
	}
}
