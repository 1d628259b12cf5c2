/*
 * Hosts developer test actions as click handlers on an activity that finishes itself in onCreate.
 * Each public handler takes a View, the signature Android uses for click methods named in a
 * layout. The handlers open dialogs to edit the stored host preference, preview a cover bitmap
 * with a footer added, and reopen a locally stored project in the editor. Others launch a web page
 * or throw an exception. They share no fields; any state they touch lives in preferences and the
 * project service.
 */
package com.obdedex.com.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.common.ExceptionActivity;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestActivity extends ExceptionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is closed as soon as it is created
		finish();
	}

	/**
	 * Edits the test_host preference through a dialog. The field starts with the stored value, or
	 * with the built-in address when none is stored.
	 */
	public void onChangeHostname(View view){
		final EditText inputServer = new EditText(this);
		inputServer.setFocusable(true);
		inputServer.setText(PrefrenceUtil.getValue(this, "test_host", "http://api.journal-service.example/"));
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(inputServer, FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		
		Button testServer = new Button(this);
		testServer.setText("使用测试服务器");
		// Only fills the field with the test address; nothing is stored until OK is pressed.
		testServer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inputServer.setText("http://test.journal-service.example");
			}
		});
		ll.addView(testServer, FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("输入域名").setView(ll)
		        .setNegativeButton(getString(R.string.text_cancel), null);
		        
		builder.setPositiveButton(getString(R.string.text_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stored exactly as typed, with no trimming or validation.
						String inputName = inputServer.getText().toString();
						PrefrenceUtil.setValue(getApplicationContext(), "test_host", inputName);
					}
				});
		builder.setNeutralButton("恢复默认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes the stored value instead of writing the default address into it.
				PrefrenceUtil.removeKey(getApplicationContext(), "test_host");
			}
		});
		builder.show();
	}
	
	public void onShareImageFooterClick(View view){
		try {
			Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.bg_book_cover);
			// Adds 100 unscaled pixels below the cover before scaling. For example, a cover 400 px
			// high at scale 2 gives (400+100)*2 = 1000 px, with the cover filling the top 800 px
			// and a 200 px band left for the footer.
			Bitmap bitmap = Bitmap.createBitmap(
					EditorConfig.sDeviceWidth, 
					(int) ((src.getHeight() + 100)*EditorConfig.DEVICE_SCALE), 
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			// A null source rect draws the whole cover, stretched to the device width and to its
			// scaled height.
			canvas.drawBitmap(src, null, 
					new RectF(0, 0, bitmap.getWidth(), src.getHeight()*EditorConfig.DEVICE_SCALE),
					null);
			
			// Runs after the cover is drawn, so the footer is painted on top of the finished
			// canvas.
			ProjectService.addFooter(this, bitmap);
			ImageView imageView = new ImageView(getContext());
			imageView.setImageBitmap(bitmap);
			new AlertDialog.Builder(getContext()).setView(imageView).show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	private Context getContext() {
		return this;
	}

	/**
	 * Starts the activity with an explicit intent; the caller's context must be able to start
	 * activities.
	 */
	public static void open(Context context){
		Intent intent = new Intent(context, TestActivity.class);
		context.startActivity(intent);
	}
	
	public void onLocalEventClick(View view){
		// Rows keep the order of getLocalList, so the clicked position indexes the matching event
		// id.
		final List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		List<ProjectModel> list = Api.getProjectService().getLocalList();
		for (ProjectModel model : list) {
			HashMap<String, String> object = new HashMap<String, String>();
			object.put("title", model.getTitle());
			object.put("id", model.getEventId());
			data.add(object);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("此功能会覆盖上次保存的数据");
		builder.setAdapter(new SimpleAdapter(this, data, android.R.layout.simple_list_item_2, 
				new String[]{"title", "id"}, new int[]{android.R.id.text1, android.R.id.text2}),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String id = data.get(which).get("id");
						ProjectModel model = Api.getProjectService().getByEventId(id);
						// An id with no stored project does nothing.
						if (model != null) {
							try {
								// The flags are cleared and saved before data.json is read, so
								// they stay cleared even when that read fails and the editor is
								// not opened.
								model.setResourceUploaded(false);
								model.setSaved(false);
								Api.getProjectService().save(model);
								// The JSON is attached only to the in-memory model after saving,
								// so the saved record does not include it.
								model.setJsonData(IOUtils.readFileAsString(new File(ProjectService.getProjectDir(model), "data.json")));
							} catch (IOException e) {
								e.printStackTrace();
								ToastUtil.toast(TestActivity.this, "数据不存在");
								return ;
							}
							
							EditorActivity.open(TestActivity.this, model);
						}
					}
				});
		builder.show();
	}
	
	public void onWebViewClick(View view){
		// Opens an in-app web view with a fixed title and address.
		WebViewActivity.open(this, "百度", "http://baidu.com");
	}
	
	public void onExceptionClick(View view){
		// Thrown on the UI thread and not caught in this method.
		throw new RuntimeException("测试异常");
	}
}
