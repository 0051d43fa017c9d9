/*
 * Fetches the app's version settings as XML from AppGlobal.appLoginInfo.verUrl, parses them into a
 * ConfObjVo and copies that into AppGlobal, then uses those values to decide which update prompt
 * to show. getVer first looks in confMap, keyed by the URL, so a repeated call for the same URL
 * skips the network; otherwise requestVerFile downloads, parses, caches and applies on a
 * ThreadPoolMgr task. Both paths end by dispatching GET_VER_INFO with a success flag. checkVersion
 * reads only AppGlobal, so before a successful GET_VER_INFO it compares values this class has not
 * set.
 */
package com.solvobex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.utils.ApkUpdater;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.ThreadPoolMgr;
import com.solvobex.utils.UIUtil;
import com.solvobex.utils.VersionUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 版本获取与版本检查
 */
public final class CheckVerHandler {
	/**
	 * Created lazily by getInstance; the constructor is public too, so any other instance gets its
	 * own empty confMap.
	 */
	private static CheckVerHandler _instance;
	/**
	 * Parsed settings keyed by version URL. An entry is stored only after a parse that found an
	 * apps element, and entries are never removed here.
	 */
	private HashMap<String, ConfObjVo> confMap = null;
	public CheckVerHandler() {
		confMap = new HashMap<String, CheckVerHandler.ConfObjVo>();
	}
	
	public static CheckVerHandler getInstance() {
        // Checked outside and again inside the lock, so only the first caller constructs the
        // instance and later calls skip the lock.
        if (_instance == null) {
			synchronized (CheckVerHandler.class) {
				if (_instance == null) {
					_instance = new CheckVerHandler();
				}
			}
        }
        return _instance;
    }
	
	//获取app最新版本、 最低版本、轮询日志上报的url
	public final void getVer() {
		// A cache hit reapplies the stored settings and reports success at once, without
		// refetching.
		ConfObjVo confObjVo = confMap.get(AppGlobal.appLoginInfo.verUrl);
		if( confObjVo != null ) {
			setAppConf(confObjVo);
			EventMgr.dispatch(EventMsg.GET_VER_INFO, true);
		} else {
			// On a miss, ThreadPoolMgr receives this object and the method name as a string, so
			// renaming requestVerFile means changing this string as well.
			ThreadPoolMgr.addTask(this,"requestVerFile");
		}
	}
	
	/**
	 * Fields map one to one onto AppGlobal. The initial values stay in place when the XML lacks an
	 * element; for example, the lowest and rollback versions stay -1.
	 */
	class ConfObjVo {
		public long AppLastVer;
		public String AppLastVerStr = "";
		
		public long AppLowestVer = -1;
		public String AppLowestVerStr = "";
		public String AppOperaVersion = "0.1";
		
		public String AppServerSockIP = ""; //socket连接的ip地址
		public int AppServerSockPort = 0;
		public String AppServerHttpHost = "";
		public String AppLogUpLoadUrl = "http://log-upload.example";
		public String ApkUrl = "http://apk-cdn.example/killer_res_test";
		
		public long AppRollBackVer = -1;
		public String AppRollBackVerStr = "";
		public boolean AppNeedRollBackVer = false;
	}
	
	/**
	 * Overwrites all thirteen AppGlobal fields, including those still holding defaults.
	 */
	private void setAppConf(ConfObjVo confObj) {
		AppGlobal.AppLastVer = confObj.AppLastVer;
		AppGlobal.AppLastVerStr = confObj.AppLastVerStr;
		AppGlobal.AppLowestVer = confObj.AppLowestVer;
		AppGlobal.AppLowestVerStr = confObj.AppLowestVerStr;
		AppGlobal.AppOperaVersion = confObj.AppOperaVersion;
		AppGlobal.AppServerSockIP = confObj.AppServerSockIP;
		AppGlobal.AppServerSockPort = confObj.AppServerSockPort;
		AppGlobal.AppServerHttpHost = confObj.AppServerHttpHost;
		AppGlobal.AppLogUpLoadUrl = confObj.AppLogUpLoadUrl;
		AppGlobal.ApkUrl = confObj.ApkUrl;
		AppGlobal.AppRollBackVer = confObj.AppRollBackVer;
		AppGlobal.AppRollBackVerStr = confObj.AppRollBackVerStr;
		AppGlobal.AppNeedRollBackVer = confObj.AppNeedRollBackVer;
	}
	/**
	 * 函数： requestVerFile
	 * 功能：获取版本信息
	 */
	private void requestVerFile() { 
		StringBuffer sb = new StringBuffer(); 
		HttpURLConnection conn = null;
		BufferedReader in = null;
		
		try { 
			// The random query value makes each request URL different, so an HTTP cache cannot
			// answer with an older copy.
			URL url = new URL(AppGlobal.appLoginInfo.verUrl + "?" + Math.random()); 
			conn = (HttpURLConnection) url.openConnection(); 
			// A connection or HTTP failure throws here and is caught below, leaving sb empty.
			// Parsing empty text then throws, so the event reports false.
			InputStream input = conn.getInputStream(); 
			in = new BufferedReader(new InputStreamReader(input)); 
			String line; 
			// readLine strips line breaks, so lines are joined with no separator. This only
			// affects text that spans lines, not the tags.
			while ((line = in.readLine())!= null) { 
				sb.append(line); 
			} 
			System.out.println(sb.toString()); 
		} catch (Exception e) { 
		e.printStackTrace(); 
		} finally {
			if (in != null) {
				try { in.close(); } catch (Exception e) { }
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		boolean ret;
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// 不解析外部实体
		builderFactory.setExpandEntityReferences(false);
		try {
			// With this feature on, any document carrying a DOCTYPE fails to parse. If the parser
			// rejects the feature, parsing goes on with only entity expansion turned off.
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			// 解析器不支持该特性时忽略
		}
		try {
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			StringReader sr = new StringReader(sb.toString()); 
			InputSource is = new InputSource(sr);
			Document doc = builder.parse(is); 
			doc.getDocumentElement().normalize();
			
			// Only the first apps element is read, and only its direct child elements go to
			// setInfos; deeper nesting is ignored.
			NodeList nList = doc.getElementsByTagName("apps");
			ConfObjVo confObjVo = new ConfObjVo();
			if( nList.getLength() > 0 ) {
				Node rootNode = nList.item(0);
				ret = false;
				if (rootNode.getNodeType() == Node.ELEMENT_NODE) {
					ret = true;
				}
				if(ret) {
					Element ele = (Element) rootNode;
					NodeList nodes = ele.getChildNodes(); 
					for(int i = 0; i< nodes.getLength(); i++) {
						Node node = nodes.item(i);
						// Skips the whitespace text nodes between tags.
						if( node.getNodeType() == Node.ELEMENT_NODE ) {
							ele = (Element) node;
							setInfos(ele, confObjVo);
							Log.d("solvobex", ele.getNodeName() + ":" + ele.getTextContent());
						}
					}
				}
				
				// An apps element with no recognised children still counts as success, and the
				// defaults are cached and applied.
				ret = true;
				confMap.put(AppGlobal.appLoginInfo.verUrl, confObjVo);
				setAppConf(confObjVo);
			} else {
				ret = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		// Sent on whichever thread ran requestVerFile, both on success and on failure.
		EventMgr.dispatch(EventMsg.GET_VER_INFO, ret);
	}
	
	private void setInfos(Element ele, ConfObjVo confObjVo) {
		String key = ele.getNodeName();
		String value = ele.getTextContent();
		// Element names not listed fall through untouched. Version strings are trimmed before
		// VersionUtil.getVerValue, but operaVer, serverIp and the URLs are stored exactly as
		// given, whitespace included.
		switch(key) {
		case "latestVer":
			confObjVo.AppLastVerStr = value.trim();
			confObjVo.AppLastVer = VersionUtil.getVerValue(confObjVo.AppLastVerStr);
			break;
		case "lowestVer":
			confObjVo.AppLowestVerStr = value.trim();
			confObjVo.AppLowestVer = VersionUtil.getVerValue(confObjVo.AppLowestVerStr);
			break;
		case "operaVer":
			confObjVo.AppOperaVersion = value;
			break;
		case "serverIp":
			confObjVo.AppServerSockIP = value;
			break;
		case "serverPort":
			confObjVo.AppServerSockPort = Integer.parseInt(value.trim());
			break;
		case "appRequestUrl":
			confObjVo.AppServerHttpHost = value;
			break;
		case "logUpLoadUrl":
			confObjVo.AppLogUpLoadUrl = value;
			break;
		case "apkUpdateUrl":
			confObjVo.ApkUrl = value;
			break;
		case "rollbackVer":
			confObjVo.AppRollBackVerStr = value.trim();
			confObjVo.AppRollBackVer = VersionUtil.getVerValue(confObjVo.AppRollBackVerStr);
			// Boolean.parseBoolean gives true only for "true" in any case, and any other text
			// gives false. A missing attribute leaves the default, false.
			if (ele.hasAttribute("need")){
				String bool = ele.getAttribute("need");
				confObjVo.AppNeedRollBackVer = Boolean.parseBoolean(bool);
			}
			break;
		}
	} 
	
	/***
	 * 函数：检查本地版本与最新版本的大小，如果小于最新版本，提示下载
	 */
	public boolean checkVersion(){
		boolean ret = true;
		
		// Normal mode, for example lowest 3, latest 5, installed 4: 3 > 4 fails, 5 > 4 holds, so
		// the latest-version dialog opens and false is returned.
		if (!AppGlobal.AppNeedRollBackVer) {
			if (AppGlobal.AppLowestVer > AppGlobal.AppVersion) {
				showLowestVerDailog();
				ret = false;
			} else if (AppGlobal.AppLastVer > AppGlobal.AppVersion) {
				showLastVerDailog();
				ret = false;
			} else { //已经是安装了最新版本
				ret = true;
				UIUtil.showAlert("", "当前版本是新版本", AppGlobal.appCurActivity);
			}
		} else {
			// Rollback mode accepts only an exact match with the rollback version; an installed
			// version above or below it both prompt.
			if( AppGlobal.AppRollBackVer == AppGlobal.AppVersion) {
				ret = true;
			} else {
				showRollBackVerDailog();
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * 函数：showLowestVerDailog
	 * 最低版本下载提示框
	 */
	public void showLowestVerDailog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(AppGlobal.appCurActivity);
		// Back press and outside taps cannot close the dialog, so only its buttons do.
		ab.setCancelable(false);
		ab.setTitle("版本提示");
		ab.setMessage("您现在的版本为：" + AppGlobal.AppVersionStr + "\n" +
		"但当前最低需求版本为：" + AppGlobal.AppLowestVerStr + "\n" +
		"请您重新下载并安装最新版本");
		
		ab.setPositiveButton("下载最新", new DialogInterface.OnClickListener() { //显示确定按钮
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Downloads the latest version string, not the lowest one shown in the message.
			new ApkUpdater(AppGlobal.AppLastVerStr).downLoadApk();
		}
		});
		
		ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// 点击"取消"按钮之后关闭对话框
			dialog.dismiss();
		}
		});
		ab.show();
	}
	
	/**
	 * 函数：showLastVerDailog
	 * 功能：最新体验版本下载提示框
	 */
	public void showLastVerDailog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(AppGlobal.appCurActivity);
		ab.setCancelable(false);
		ab.setTitle("版本提示");
		ab.setMessage("发现有最新体验版本：" + AppGlobal.AppLastVerStr);
		ab.setPositiveButton("下载体验", new DialogInterface.OnClickListener() { //显示确定按钮
		@Override
		public void onClick(DialogInterface dialog, int which) {
			new ApkUpdater(AppGlobal.AppLastVerStr).downLoadApk();
		}
		});
		
		ab.setNegativeButton("下次吧", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// 点击"下次吧"按钮之后关闭对话框
			dialog.dismiss();
		}
		});
		ab.show();
	}
	
	public void showRollBackVerDailog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(AppGlobal.appCurActivity);
		ab.setCancelable(false);
		ab.setTitle("版本提示");
		ab.setMessage("发现有新稳定版本");
		ab.setPositiveButton("更新", new DialogInterface.OnClickListener() { //显示确定按钮
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Downloads the rollback version string, not the latest.
			new ApkUpdater(AppGlobal.AppRollBackVerStr).downLoadApk();
		}
		});
		
		ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			
		}
		});
		ab.show();
	}
}
