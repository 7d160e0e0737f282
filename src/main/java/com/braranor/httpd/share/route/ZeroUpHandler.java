/*
 * Serves a small download site out of the app's bundled assets. A request for "/" or an empty path
 * gets either a generated HTML landing page or, in demo mode, a redirect to share.apk. Any other
 * path is opened from the "zeroup" asset folder and streamed back with a MIME type guessed from
 * its extension, plus a Cache-Control header for some file types. get reads an AssetManager at
 * init parameter 0 and a ZeroUpServer at parameter 1, so the route has to be registered with them
 * in that order.
 */
package com.braranor.httpd.share.route;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.braranor.httpd.share.http.ZeroUpServer;
import com.braranor.share.constant.ASconstant;
import com.braranor.share.util.FileTypesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.nanohttpd.router.RouterNanoHTTPD;

public class ZeroUpHandler extends ShareBaseHandler {

	private DateFormat gmtFrmt;
	{
		// Pattern for GMT timestamps in the HTTP date style; Locale.US keeps day and month names
		// in English whatever the device language is.
		gmtFrmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
	}

	/**
	 * Asks the package manager for this app's versionName. Returns an empty string when the name
	 * is null or empty, or when the lookup throws.
	 */
	private String getVersionName(Context mContext) {
		String version = "";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			version = packInfo.versionName;
			if (version == null || version.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return version;
	}

	@Override
	public Response get(RouterNanoHTTPD.UriResource uriResource, Map<String, String> urlParams, IHTTPSession session) {

		AssetManager asset = uriResource.initParameter(0, AssetManager.class);
		ZeroUpServer server = uriResource.initParameter(1, ZeroUpServer.class);
		String uri = session.getUri();

		if (!uri.equals("/") && !uri.equalsIgnoreCase("")) {

			Response response = null;
			InputStream inputStream = null;

			try {
				// The request path is appended unchanged, so "/app.js" opens "zeroup/app.js". A
				// failed open leaves inputStream null, which produces the 404 below.
				inputStream = asset.open("zeroup" + uri);
			} catch (IOException e) {
			}
			if (inputStream == null) {
				return notFoundResponse();
			}

			// Response Type
			String mimeType = NanoHTTPD.getMimeTypeForFile(uri);
			// If the stream response can't be built, the stream is closed here because no response
			// will own it, and the client gets a 500 with an empty body.
			try {
				response = streamResponse(inputStream, mimeType);
			} catch (IOException e) {
				e.printStackTrace();
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
				return Response.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", "");
			}
			// Response Cache
			int type = com.braranor.share.util.FileTypesUtil.getFileTypeIdByMime(mimeType);
			// Two file type ids from FileTypesUtil, plus the Roboto font, are cached for 3600 s
			// (one hour). Image types are cached for 2592000 s (30 days). Every other file is sent
			// without a Cache-Control header.
			if (type == 51 || type == 62 || uri.endsWith("Roboto-Regular.woff"))
				response.addHeader("Cache-Control", "max-age=3600");
			else if (FileTypesUtil.isImageType(type))
				response.addHeader("Cache-Control", "max-age=2592000");

			return response;

		} else {
			if (ASconstant.isZeroUpDemo) {
				// Demo mode answers with a 307 whose relative Location is share.apk, so the
				// browser fetches the package from this same server.
				Response response = Response.newFixedLengthResponse(Status.TEMPORARY_REDIRECT, "text/plain", "");
				response.addHeader("Location", "share.apk");
				return response;
			} else
				return Response.newFixedLengthResponse(buildHtmlPage("", "", getVersionName(server.getContext())));
		}
	}

	/**
	 * Only name reaches the markup, appended to the heading, with null rendered as nothing;
	 * accesskey and token do not appear in the page. The root route passes the app version as
	 * name. The download button links relatively to share.apk.
	 */
	public String buildHtmlPage(String accesskey, String token, String name) {
		String webHtml = "<!DOCTYPE html PUBLIC \"-//WAPFORUM//DTD XHTML Mobile 1.0//EN/http://www.wapforum.org/DTD/xhtml-mobile10.dtd\">"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\">"
				+ "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" + "<title>零流量下载备份助手</title>" + "<style type=\"text/css\">"
				+ "body{ font:14px/160% Arial, Helvetica, sans-serif; color:#333; background-color:#f7f7f7;}" + "body,p,div,h1{ margin:0; padding:0;}"
				+ "img{ border:0; vertical-align:middle;}" + "h1{ font-size:16px;}" + ".title{ border-bottom:solid 1px #ddd; padding:20px;}" + ".content{ padding:20px;}"
				+ ".content p{ margin-bottom:5px;}" + ".content a{ margin-top:20px;}"
				+ ".btn_green{ display:block; width:100%; height:48px;; border-radius:6px; text-align:center; line-height:48px; color:#fff; background-color:#43b42d; text-decoration:none;}"
				+ ".header{ background:#3670bf; text-align:center;}" + ".header img{ width:100%;}" + "</style></head>" + "<body>"
				+ "<h1 class=\"title\">欢迎下载安装备份助手！" + (name == null ? "" : name) + "</h1><div class=\"content\">" + "    <p>备份助手是手机之间高速文件传输工具！</p>"
				+ "    <p>文件发送过程不消耗任何流量，无需WLAN，无需2G/3G！</p>" + "    <p>传1首歌仅需1秒钟！</p>" + "    <p>支持任意文件的发送！</p>" + "    <p>备份助手提供了更多实用、有趣的功能，等待您的体验！</p>"
				+ "    <a href=\"share.apk\" class=\"btn_green\">下载备份助手（安卓版）</a></div></body></html>";
		return webHtml;
	}

}
