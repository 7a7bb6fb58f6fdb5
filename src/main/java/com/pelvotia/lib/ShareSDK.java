/*
 * Default sharing backend: its share, like and invite calls do nothing, while the notify methods
 * pass each outcome to native code through static native callbacks. The InGLThread variants
 * capture their arguments and post the matching call onto the game activity's UI thread, so the
 * work runs later and not on the calling thread. A subclass that overrides the empty calls gets
 * this threading and the result reporting without further code.
 */
package com.pelvotia.lib;

import java.io.File;
import java.util.HashMap;

public class ShareSDK extends ISDK
{
	/**
	 * True only when the runtime class is exactly ShareSDK; any subclass, even one that overrides
	 * nothing, reports false because getName returns the subclass's name.
	 */
	public boolean isDefault()
	{
		String class_name = getClass().getName();
		
		if (class_name.equals("com.pelvotia.lib.ShareSDK"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * These five entry points are empty here, so a default instance accepts every request and
	 * never calls a notify method; real behaviour has to come from an override.
	 */
	public void shareText(String _text, int _scene){}
	public void shareImage(String _shareImage, String _thumbImage, String _tagName, String _description, String _title, String _messageExt, String _action, int _scene, int _shareType){}
	public void shareLinkURL(String _urlString, String _tagName, String _description, String _title, String _thumbImage, int _scene){}
	public void like(HashMap<String, String> _parameters){}
	public void invite(String _appLinkURL, String _descp, String _imgUrlOrPath, HashMap<String, String> _parameters){}
	
	/**
	 * Success is signalled as a null error string with code 0, the same values a caller would pass
	 * to notifyShareFinish for a success; the like and invite variants follow the same rule.
	 */
	public void notifyShareSuccess()
	{
		didShareFinish(null, 0);
	}
	
	public void notifyLikeSuccess()
	{
		didLikeFinish(null, 0);
	}
	
	public void notifyInviteSuccess()
	{
		didInviteFinish(null, 0);
	}
	
	public void notifyShareFinish(String _errStr, int _errCode)
	{
		didShareFinish(_errStr, _errCode);
	}
	
	public void notifyLikeFinish(String _errStr, int _errCode)
	{
		didLikeFinish(_errStr, _errCode);
	}
	
	public void notifyInviteFinish(String _errStr, int _errCode)
	{
		didInviteFinish(_errStr, _errCode);
	}
	
	/**
	 * Implemented in native code; being static, the callback carries no reference to which
	 * instance finished.
	 */
	private static native void didShareFinish(String _errStr, int _errCode);
	private static native void didLikeFinish(String _errStr, int _errCode);
	private static native void didInviteFinish(String _errStr, int _errCode);
	
	/**
	 * Arguments are final so the anonymous Runnable can capture them; because the call is posted,
	 * this method returns before shareText runs.
	 */
	protected void shareTextInGLThread(final String _text, final int _scene)
	{
		getGameActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				shareText(_text, _scene);
			}
		});
	}
	
	protected void shareImageInGLThread(final String _shareImage, final String _thumbImage, final String _tagName, final String _description, final String _title, final String _messageExt, final String _action, final int _scene, final int _shareType)
	{
		getGameActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				shareImage(_shareImage, _thumbImage, _tagName, _description, _title, _messageExt, _action, _scene, _shareType);
			}
		});
	}
	
	protected void shareLinkURLInGLThread(final String _urlString, final String _tagName, final String _description, final String _title, final String _thumbImage, final int _scene)
	{
		getGameActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				shareLinkURL(_urlString, _tagName, _description, _title, _thumbImage, _scene);
			}
		});
	}
	
	protected void likeInGLThread(final HashMap<String, String> _parameters)
	{
		getGameActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				like(_parameters);
			}
		});
	}
	
	protected void inviteInGLThread(final String _appLinkURL, final String _descp, final String _imgUrlOrPath, final HashMap<String, String> _parameters)
	{
		getGameActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				invite(_appLinkURL, _descp, _imgUrlOrPath, _parameters);
			}
		});
	}
	
	protected String getAbsolutelyFilePath(String _urlString)
	{
		File appFile = new File(_urlString);
		if (appFile.exists() && !appFile.isDirectory())
		{
			return _urlString;
		}
		
		return _urlString;
	}
}
