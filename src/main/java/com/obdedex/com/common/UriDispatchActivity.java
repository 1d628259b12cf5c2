/*
 * Routes an incoming URI by its first path segment and then finishes. "H5share" opens comments for
 * the last segment, and "use_event" opens the project named by the second segment. Any other URI
 * goes to dispatchUri, which opens http(s) links in a web view or resolves custom schemes into
 * intents.
 */
package com.obdedex.com.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.obdedex.com.comment.ui.CommentActivity;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.web.ProjectOpener;
import com.obdedex.com.web.WebHelper;

import java.util.List;

public class UriDispatchActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Uri data = intent.getData();

		LogHelper.Logger.log("UriDispatchActivity", "data=" + data);

		if (data == null) {
			finish();
			return;
		}

		List<String> segments = data.getPathSegments();
		if (segments == null || segments.size() == 0) {
			finish();
			return;
		}

		String object = segments.get(0);
		// Matched case-insensitively, while "use_event" below must match exactly.
		if ("H5share".equalsIgnoreCase(object)) {
			String id = segments.get(segments.size() - 1);
			// The id must be digits, an underscore, then letters or digits: "12_Ab3" passes and
			// "12-ab" is dropped without opening anything.
			if (!TextUtils.isEmpty(id) && id.matches("[\\d]+_[A-Z0-9a-z]+")) {
				CommentActivity.startWithEventId(this, id, "activity");
			}
			finish();
		} else if ("use_event".equals(object)) {
			if (segments.size() < 2) {
				finish();
				return;
			}

			String project = segments.get(1);
			ProgressDialog dialog = new ProgressDialog(this);
			new ProjectOpener(dialog, this).openProjectById(project);
			// The activity stays open until the progress dialog is dismissed.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});

		} else {
			dispatchUri(this, data);
			this.finish();
		}
	}

	public static void dispatchUri(Context context, Uri data) {
		if (data == null || data.getScheme() == null) {
			return;
		}

		switch (data.getScheme()) {
			case "http":
			case "https":
				WebHelper.openWebView(context, "", data.toString());
				break;
			default:
				// 把自定义 host 换成本应用包名后再解析
				String url = data.toString().replace(data.getHost(), context.getPackageName());
				Intent intent = WebHelper.resolveIntent(url, context);
				if (intent == null) {
					return;
				}
				data = intent.getData();
				// A custom URI may resolve to a web address, which opens in the web view instead.
				if (data.getScheme().startsWith("http")) {
					WebHelper.openWebView(context, "", data.toString());
					return;
				}
				
				// The intent starts only if some activity can handle it; otherwise nothing
				// happens.
				if(context.getPackageManager().resolveActivity(intent, 0) != null) {
					context.startActivity(intent);

				}
				break;
		}
	}
}
