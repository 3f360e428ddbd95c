/*
 * Exercises the device protocol calls one at a time: a raw custom payload, a password change, an
 * unlock and a time sync. Each test builds a fresh DeviceInfo carrying a gateway id and login
 * credentials, then passes it with an anonymous callback. Results are logged with ULog, and the
 * password and unlock outcomes are also written to txtStatus through setStatus.
 */
package com.jaldezo.monitorpresenter.protocol.test;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;
import com.jaldezo.monitorpresenter.protocol.protocol.PTL_Custom;
import com.jaldezo.monitorpresenter.protocol.protocol.PTL_Lock;
import com.jaldezo.monitorpresenter.protocol.protocol.PTL_TimeSync;

public class MainActivity extends Activity
{
    //协议测试
	// 用于展示协议操作的结果
	TextView txtStatus;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	//自定义协议
	private void customTest()
	{
		DeviceInfo devInfo = new DeviceInfo();
		devInfo.devGid = "bl12f6f41e";
		devInfo.devAccount = "admin";
		devInfo.devPassword = "admin";
		
		byte[] data = new byte[4];
		// The payload is a four-byte array left at zero; onSucceed receives the reply bytes, while
		// onFailed only shows the numeric error code as a short toast.
		PTL_Custom.sendDataByManu(devInfo, data, new PTL_Custom.IResult()
		{
			@Override
			public void onSucceed(byte[] result)
			{
				/**
				 * 返回的数据
				 */
				
			}

			@Override
			public void onFailed(int errorCode)
			{
				Toast.makeText(MainActivity.this, errorCode + "", 0).show();
			}
		});
	}



	//修改密码
	private void editPwd()
	{
		final DeviceInfo devInfo = new DeviceInfo();
		devInfo.devGid = "gw11588cb1";
		devInfo.devAccount = "admin";
		devInfo.devPassword = "admin";
		// devInfo already carries the login credentials, and the two string arguments go to
		// editPassword separately; both outcomes go through setStatus so the TextView is updated
		// on the UI thread whichever thread runs the callback.
		PTL_Lock.editPassword(devInfo, "admin","admin", new IResultCallBack()
		{	
			@Override
			public void onSucceed(Object resultCode)
			{
				ULog.v("","成功");
				setStatus("修改成功");
			}
			
			@Override
			public void onFailed(int errorCode)
			{
				ULog.e("","失败 :" + errorCode);
				setStatus("修改失败 errCode = " + errorCode);
			}
		});
	}
	
	//开锁
	private void unLock()
	{
		final DeviceInfo devInfo = new DeviceInfo();
		devInfo.did = "0";
		devInfo.devGid = "aw281188ae";
		devInfo.devAccount = "admin";
		devInfo.devPassword = "1234";
		// This is the only test that sets did, and it passes the same string as devPassword and as
		// the unlock argument.
		PTL_Lock.unLock(devInfo, "1234", new IResultCallBack()
		{
			
			@Override
			public void onSucceed(Object resultCode)
			{
				ULog.v("","成功");
				setStatus("开锁成功");
			}
			
			@Override
			public void onFailed(int errorCode)
			{
				ULog.v("","失败 :" + errorCode);
				setStatus("开锁失败：errCode = " + errorCode);
			}
		});
	}
	
	//同步时间
	private void sycTime()
	{
		DeviceInfo devInfo = new DeviceInfo();
		devInfo.devGid = "bl12f6f41e";
		devInfo.devAccount = "admin";
		devInfo.devPassword = "admin";
		// The activity itself goes in as the second argument, and the results are only logged,
		// never shown in txtStatus.
		PTL_TimeSync.syncTime(devInfo,this,new IResultCallBack()
		{
			@Override
			public void onSucceed(Object resultCode)
			{
				ULog.v("","成功");
			}
			
			@Override
			public void onFailed(int errorCode)
			{
				ULog.v("","失败 :" + errorCode);
			}
		});
	}

	/**
	 * Android views may only be changed on the UI thread, so the update is posted through
	 * runOnUiThread; status is final so that the anonymous Runnable can capture it.
	 */
	private void setStatus(final String status)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				txtStatus.setText(status);
			}
		});
	}
}
