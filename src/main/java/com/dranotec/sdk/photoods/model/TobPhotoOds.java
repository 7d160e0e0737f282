/*
 * Mutable bean describing one entry of the photo space. It holds a numeric id and parent id, a
 * separate string file id, a name, type, category, MD5, size in bytes, create, modify and trash
 * times, a state, a subfolder flag and several address strings. Every field has a plain getter and
 * setter with no checks, so values are exactly what the caller last set. Unset numbers read as 0
 * and unset strings as null. Some accessors are named unlike their field; for example,
 * getPhotoOdsId reads mId and getPhotoOdsName reads mName.
 */
package com.dranotec.sdk.photoods.model;

/**
 * 图片空间库模型
 */
public class TobPhotoOds
{
	/* 相册ID */
	private long mId;

	/* 相册父级Id */
	private long mParentId;

	/* 相册名 */
	private String mName;

	/* 类型 */
	private String mType;

	/* photo相册文件id */
	private String mFileId;

	/* 图片MD5 */
	private String mMd5;

	/* 图片大小（字节） */
	private long mSize;

	/* 创建时间 */
	private long mCTime;

	/* 修改时间 */
	private long mMTime;

	/* 删除时间 */
	private long trashTime;

	/* 状态 */
	private String mState;

	/* 是否有子目录 */
	private boolean mHasSubFolder;

	/*远程地址*/
	private String mServerPath;

	/*本地地址*/
	private String mLocalThumbnail;

	/*分类*/
	private String category;

	/*缩略图预览*/
	private String mThumbnail;

	/*图片下载地址*/
	private String mDownloadUrl;

	public String getThumbnail() {
		return mThumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.mThumbnail = thumbnail;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.mDownloadUrl = downloadUrl;
	}

	/*获取图片ID*/
	public long getPhotoOdsId()
	{
		return mId;
	}

	/*分类*/
	public String getCategory() {
		return category;
	}

	/*获取父级图片ID*/
	public long getParentId()
	{
		return mParentId;
	}

	/*获取相册名称*/
	public String getPhotoOdsName()
	{
		return mName;
	}

	/*获取相册类型*/
	public String getPhotoOdsType()
	{
		return mType;
	}

	/**
	 * The file id is a string kept apart from the numeric mId, and setting one does not change the
	 * other.
	 */
	public void setFileId(String FileId) {
		this.mFileId = FileId;
	}

	public String getFileId() {
		return mFileId;
	}

	/*获取图片MD5*/
	public String getPhotoOdsMD5()
	{
		return mMd5;
	}

	/*获取图片大小（字节）*/
	public long getPhotoOdsSize()
	{
		return mSize;
	}

	/*获取创建时间*/
	public long getCreateTime()
	{
		return mCTime;
	}

	/*获取修改时间*/
	public long getModifyTime()
	{
		return mMTime;
	}

	/*获取状态*/
	public String getPhotoOdsState()
	{
		return mState;
	}

	/*获取是否有子目录*/
	public boolean getHasSubFolder()
	{
		return mHasSubFolder;
	}

	/*相册ID*/
	public void setId(long id) {
		this.mId = id;
	}

	/*父相册ID*/
	public void setParentId(long parentId) {
		// The parent id is stored as given, and nothing here checks that it differs from mId or
		// refers to an existing entry.
		this.mParentId = parentId;
	}

	/*分类*/
	public void setCategory(String category) {
		this.category = category;
	}

	/*相册名*/
	public void setName(String name) {
		this.mName = name;
	}

	/*类型*/
	public void setType(String type) {
		this.mType = type;
	}

	/*图片MD5*/
	public void setMd5(String md5) {
		this.mMd5 = md5;
	}

	/*图片大小*/
	public void setSize(long size) {
		// No range check is made: the stored value is whatever long is passed, including
		// negatives.
		this.mSize = size;
	}

	/*创建时间*/
	public void setCTime(long createTime) {
		this.mCTime = createTime;
	}

	/*修改时间*/
	public void setMTime(long modifyTime) {
		this.mMTime = modifyTime;
	}

	/*状态*/
	public void setState(String state) {
		this.mState = state;
	}

	/*是否有子目录*/
	public void setHasSubFolder(boolean hasSubFolder) {
		this.mHasSubFolder = hasSubFolder;
	}

	/*远程存储地址*/
	public String getServerPath() {
		return mServerPath;
	}

	public String getLocalThumbnail() {
		return mLocalThumbnail;
	}

	/*删除时间*/
	public long getTrashTime() {
		return trashTime;
	}


	public void setServerPath(String urlThumbnail) {
		this.mServerPath = urlThumbnail;
	}

	public void setTrashTime(long trashTime) {
		this.trashTime = trashTime;
	}

	public void setLocalThumbnail(String smallThumbnail) {
		this.mLocalThumbnail = smallThumbnail;
	}

	@Override
	public String toString() {
		// The output leaves out the file id, category, local thumbnail, thumbnail and download
		// URL, so two objects differing only in those print identically; trashTime is printed
		// inside single quotes like the string fields.
		return "TobPhotoOds{" +
				"mId=" + mId +
				", mParentId=" + mParentId +
				", mName='" + mName + '\'' +
				", mType='" + mType + '\'' +
				", mMd5='" + mMd5 + '\'' +
				", mSize=" + mSize +
				", mCTime=" + mCTime +
				", mMTime=" + mMTime +
				", mState='" + mState + '\'' +
				", mHasSubFolder=" + mHasSubFolder +
				", mServerPath='" + mServerPath + '\'' +
				", trashTime='" + trashTime + '\'' +
				'}';
	}
}
