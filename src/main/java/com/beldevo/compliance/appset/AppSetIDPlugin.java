package com.beldevo.compliance.appset;

import android.util.Log;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

public class AppSetIDPlugin
{
	static private String TAG = "AppSetIDPlugin";
	static private String _id;
	static private int _scope;
	static private boolean _loaded;
	static private boolean _loading;
	static private boolean _failed;
	
	static public String getId()
	{
		return _id;
	}
	
	static public int getScope()
	{
		return _scope;
	}
	
	static public boolean isFailed()
	{
		return _failed;
	}
	
	static public boolean isLoaded()
	{
		return _loaded;
	}
	
	static public boolean isLoading()
	{
		return _loading;
	}
	
	static public void preLoad()
	{
		if (_id != null)
		{
			Log.d(TAG, "AppSetID is already loaded.");
			return;
		}
		if (_loading)
		{
			Log.d(TAG, "AppSetID plugin is loading already.");
			return;
		}
		
		_failed = false;
		_loading = true;
		
		try 
		{
			AppSetIdClient client = AppSet.getClient(UnityPlayer.currentActivity.getApplicationContext());
			Task<AppSetIdInfo> task = client.getAppSetIdInfo();
			task.addOnSuccessListener
			(
				new OnSuccessListener<AppSetIdInfo>()
			    {
			        public void onSuccess(AppSetIdInfo info)
			    	{
			            _scope = info.getScope();
			            _id = info.getId();

			            Log.d(TAG, "AppSetID retrieval is success.");
			            
			            _loaded = true;
			    		_loading = false;
			        }
			    }
			);
			
			task.addOnFailureListener
			(
				new OnFailureListener()
			    {
					public void onFailure(Exception e) 
					{
						Log.d(TAG, "AppSetID retrieval has failed.");
						
						_loading = false;
						_failed = true;
			        }
			    }
			);
		} 
		catch (Exception e) 
		{
		    e.printStackTrace();
		    
		    _loading = false;
		    _failed = true;
		}
	}
	
}
