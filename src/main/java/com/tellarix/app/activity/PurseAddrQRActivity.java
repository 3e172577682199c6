/*
 * Displays a wallet address as a QR code and lets the user copy it, save the QR area as a PNG, or
 * share that PNG. The intent's action decides the content: a plain address, or a payment URI with
 * an amount plus a visible amount row. The action-bar right button opens a bottom menu dialog
 * whose buttons call do_cancel, do_save and do_share. Saving and sharing both render qrLayout's
 * drawing cache to a timestamped file under saveDir.
 */
package com.tellarix.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.util.ActionBarUtil;
import com.tellarix.app.util.ActionBarUtil.ClickRightListener;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.EncodingHandler;
import com.tellarix.app.util.Tools;
import com.tellarix.app.view.RoundCornerImageView;
import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PurseAddrQRActivity extends BaseActivity {

	PurseAddrQRActivity activity;
	private Dialog menuDialog;
	private ActionBarUtil actionBar;
	private TextView addressText;
	private ImageView qrImage;
	private RoundCornerImageView headIcon;
	private LinearLayout receiveAmountLayout;
	private TextView amountText;
	private LinearLayout qrLayout;
	private DataHelper dataHelper;
	private String saveDir;

	private void initViews() {
		// All saved and shared images go into this folder on external storage.
		this.saveDir = Environment.getExternalStorageDirectory() + "/btct/";
		this.actionBar = new ActionBarUtil(activity);
		this.actionBar.initTitleBar("钱包地址");
		this.dataHelper = DataHelper.getInstance(activity);
		
		Intent intent=this.getIntent();
		String btcAddress=intent.getStringExtra("btc_address");
		
		qrImage=(ImageView) this.findViewById(R.id.iv_qr_code);
		qrLayout=(LinearLayout) this.findViewById(R.id.ll_qr_code);
		addressText=(TextView) this.findViewById(R.id.tv_pop_btc_address);
		addressText.setText(btcAddress);	
		receiveAmountLayout=(LinearLayout) this.findViewById(R.id.ll_show_receive_amount);
		amountText = (TextView) findViewById(R.id.tv_pop_receive_btc_amount);
		headIcon=(RoundCornerImageView) this.findViewById(R.id.iv_headicon);	
		
		Bitmap headIconBitmap = Tools.loadUserIcon(dataHelper.getUserPreferences(),1.0F);
		if (headIconBitmap != null) {
			headIcon.setImageBitmap(headIconBitmap);
		}

		// For a receive request the code encodes a payment URI, e.g. address A and amount "0.5"
		// give "bitcoin:A?amount=0.5"; any other action encodes the bare address.
		if ("createReceiveQRCode".equals(this.getIntent().getAction())) {			
			String amountStr=intent.getStringExtra("receive_btc_amount");
			String bitcoinUri = "bitcoin:"+btcAddress+"?amount="+amountStr;//btc二维码规则
			qrImage.setImageBitmap(createQrBitmap(bitcoinUri));
			receiveAmountLayout.setVisibility(View.VISIBLE);
			amountText.setText(amountStr);	
			actionBar.setTitle("收款二维码");
		} else {
			qrImage.setImageBitmap(createQrBitmap(btcAddress));
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_purse_addr_qr);
		initViews();
	}
	
    @Override
    protected void onStart() {
    	super.onStart();
		// Registered in onStart, after initViews has created actionBar in onCreate.
		actionBar.setClickRightListener(new ActionBarUtil.ClickRightListener() {
			@Override
			public void onRightClick(Activity act) {
				showMenuDialog(activity);
			}
		});
    }
	
	private void showMenuDialog(Context context){
		menuDialog = new Dialog(context,R.style.BottomMenuStyle);
		LinearLayout menuDialogView = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dialog_purse_addr_menu, null);
		// A minimum width larger than any screen makes the menu stretch to the widest size the
		// dialog window allows.
		menuDialogView.setMinimumWidth(10000);
		
		Window dialogWindow = menuDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x=0;
        lp.y=-1000;
        lp.gravity = Gravity.BOTTOM;
        // The changed attributes must be applied to the window for the bottom gravity to take
        // effect.
        menuDialog.onWindowAttributesChanged(lp);
        menuDialog.setCanceledOnTouchOutside(true);
		menuDialog.setContentView(menuDialogView);
		menuDialog.show();		
	}
	
	/**
	 * 生成二维码Bitmap
	 * @param content	内容
	 * @return 生成二维码(Bitmap)
	 */
	 public Bitmap createQrBitmap( String content ) { 
		 Bitmap bitmap=null;
		 try {
			 // The QR side depends on screen height, e.g. 1920 / 2 + 100 = 1060 px square.
			 int size=Tools.getScreenHeight(activity)/2+100;
			 
			 bitmap=EncodingHandler.createQrCodeBitmap(content,size, size);
		 } catch (WriterException e) {
			 e.printStackTrace();
		 }
		 // Returns null if encoding fails, so the image view is then given no bitmap.
		 return bitmap;
	 }
	 
		
	 public void do_cancel(View v) {
		// menuDialog stays null until the menu is first shown.
		if(menuDialog!=null){
			menuDialog.cancel();
		}
	}
		
	public void do_copy_addr(View v){
		String address=addressText.getText().toString(); 
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
		clipboard.setText(address); 
		Tools.showToast(activity, R.string.copyOk, Tools.gravityCenter);			
	}
	
	public void do_save(View v){
		// A rapid repeat tap is ignored so one press does not write two files.
		if(Tools.isDoubleClick()){		
			return;
		}
		try
		{
			// 获得View中的缓存Bitmap
			qrLayout.setDrawingCacheEnabled( true );
			// Captures whatever qrLayout currently draws, not just the QR bitmap.
			Bitmap bmp = qrLayout.getDrawingCache();
		
			// With storage not mounted nothing is written and no message is shown.
			if ( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
			{
				// The name holds ten digits for month, day, hour, minute and second, so two saves
				// within the same second write the same file.
				SimpleDateFormat sdf = new SimpleDateFormat( "MMddHHmmss" );
				String dateStr = sdf.format( new Date() );
				String fname = saveDir + "mqrcode" + dateStr + ".png";
				File file = new File( fname );
				if ( !file.getParentFile( ).exists( ) )
				{
					file.getParentFile( ).mkdirs( );
				}
				FileOutputStream fos = new FileOutputStream( fname );
				
				bmp.compress( Bitmap.CompressFormat.PNG, 100, fos);
				fos.close( );

				qrLayout.setDrawingCacheEnabled(false);
				Tools.showToast(activity, "二维码已保存到:"+fname, Tools.gravityCenter);	
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace( );
		}		
	}

	
	public void do_share (View v){
		// path stays empty unless the file is written; every failure path returns first, so
		// sharing starts only after a successful write.
		String path="";
		try
		{
			// 获得View中的缓存Bitmap
			qrLayout.setDrawingCacheEnabled( true );
			Bitmap bmp = qrLayout.getDrawingCache();
		
			if ( !Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
			{
				// Unmounted storage ends the share silently, like do_save.
				return;
			}
			SimpleDateFormat sdf = new SimpleDateFormat( "MMddHHmmss" );
			String dateStr = sdf.format( new Date() );
			String fname = saveDir + "mqrcode" + dateStr + ".png";
			
			path=fname;				
			File file = new File( fname );
			if ( !file.getParentFile( ).exists( ) )
			{
				file.getParentFile( ).mkdirs( );
			}
			FileOutputStream fos = new FileOutputStream( fname );
			
			bmp.compress( Bitmap.CompressFormat.PNG, 100, fos);
			fos.close( );
			qrLayout.setDrawingCacheEnabled(false);				
		}
		catch ( Exception e )
		{
			e.printStackTrace( );
			return;
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);    
		File imgfile = new File(path); // 获取文件    
		shareIntent.setType("image/jpeg");    
		// The file is passed as a file: URI built from the path just written.
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imgfile));    
		startActivity(Intent.createChooser(shareIntent, "分享钱包二维码"));		
	}

}
