/*
 * Holds a user's account details parsed from a JSON reply. The base class parses the reply, and
 * its "data" object supplies the user id, name, default drive id, creator and creation time. The
 * two-argument constructor builds an error response that carries no details.
 */
package cn.dradaria.cloud.ali.http.response;

import cn.dradaria.cloud.utils.NBResponse;
import cn.dradaria.cloud.utils.ParcelableJson;

import com.google.gson.annotations.Expose;

import org.json.JSONException;

public class GetUserInfoResponse extends NBResponse{
	@Expose
	private String user_id ;
	@Expose
	private String user_name ;
	@Expose
	private String default_drive_id ;
	@Expose
	private String creator ;
	@Expose
	private long created_at ;
	
	public GetUserInfoResponse(int errorCode, String message) {
		super(errorCode, message);
	}
	
	/**
	 * A JSONException from the base parse reaches the caller, but any failure while reading "data"
	 * is swallowed. Fields read before the failure keep their values, and the rest stay null or 0.
	 */
	public GetUserInfoResponse(String result) throws JSONException {
		super(result);
		try {
			ParcelableJson json = new ParcelableJson(getString("data"));
			user_id = json.getString("user_id");
			// user_name and creator are optional and become null when absent. A missing required
			// key ends parsing through the swallowed exception.
			user_name = json.has("user_name")?json.getString("user_name"):null;
			default_drive_id = json.getString("default_drive_id");
			creator = json.has("creator")?json.getString("creator"):null;
			created_at = json.getLong("created_at");
		} catch (Exception e) {

		}
	}

	public long getCreated_at() {
		return created_at;
	}

	public String getCreator() {
		return creator;
	}

	public String getDefault_drive_id() {
		return default_drive_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setDefault_drive_id(String default_drive_id) {
		this.default_drive_id = default_drive_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

}
