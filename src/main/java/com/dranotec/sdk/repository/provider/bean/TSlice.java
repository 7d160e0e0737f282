/*
 * Maps one row of the t_slice table to a bean. Unlike TBlock and TUpload, most field names differ
 * from their columns: name is sg_name, path is local_path and url is transfer_url. For that reason
 * the Impl constants, not the field names, give the column to use in SQL. The members are plain
 * getters and setters over boxed fields, plus a toString that prints every field.
 */
package com.dranotec.sdk.repository.provider.bean;

import com.dranotec.sdk.repository.sqlitetools.BaseBean;
import com.dranotec.sdk.repository.sqlitetools.annotation.Annotation;
import com.dranotec.sdk.repository.sqlitetools.annotation.Column;
import com.dranotec.sdk.repository.sqlitetools.annotation.Entity;
import com.dranotec.sdk.repository.sqlitetools.annotation.GeneratedValue;
import com.dranotec.sdk.repository.sqlitetools.annotation.Id;

/**
 * 文件分片表
 */
@Entity(table = "t_slice")
public class TSlice extends BaseBean {

    public interface Impl {
        String ID = "id";
        String SG_NAME = "sg_name"; //分片里面文件名的名字
        String LOCAL_PATH = "local_path"; //本地路径
        String SG_ID = "sg_id";   //标记sg_name
        String BLOCK_ID = "block_id";   //分片的集合Id(标记tblock)
        /**
         * sg_range and sg_index both back Long fields, named range and index.
         */
        String SG_RANGE = "sg_range";    //范围
        String SG_INDEX = "sg_index";     //分片里面的索引
        /**
         * Maps to the Integer field number, whereas TBlock's number column holds a Long.
         */
        String SG_NUMBER = "sg_number"; //分片的大小
        String SG_ETAG = "sg_etag";    //分片Etag
        String TRANSFER_STATUS = "transfer_status";  //分片的状态
        String SHA = "sha";    //每一个分片的sha256
        String TRANSFER_TYPE = "transfer_type";   //传输的类型（1：上传，2：下载）
        String TRANSFER_URL = "transfer_url";    //传输的url
    }

    /**
     * Identity primary key: the database assigns it on insert, so it stays null on a bean that has
     * not yet been stored or read back.
     */
    @Column(name = "id")
    @Id
    @GeneratedValue(strategy = Annotation.GenerationType.IDENTITY)
    private Long id;
    /**
     * 文件块名字  分片里面文件名的名字
     */
    @Column(name = "sg_name")
    private String name;
    /**
     * 文件路径 本地路径
     */
    @Column(name = "local_path")
    private String path;
    /**
     * 标记sg_name
     */
    @Column(name = "sg_id")
    private String sgId;
    /**
     * 分片的集合Id(标记tblock)
     */
    @Column(name = "block_id")
    private String blockId;
    /**
     * 分片编号
     */
    @Column(name = "sg_number")
    private Integer number;
    /**
     * 范围
     */
    @Column(name = "sg_range")
    private Long range;
    /**
     * 分片里面的索引
     */
    @Column(name = "sg_index")
    private Long index;
    /**
     * 分片Etag
     */
    @Column(name = "sg_etag")
    private String etag;
    /**
     * 传输的类型（1：上传，2：下载）
     */
    @Column(name = "transfer_type")
    private Integer type;
    /**
     * 传输状态
     */
    @Column(name = "transfer_status")
    private Integer status;
    /**
     * 每一个分片的sha256
     */
    @Column(name = "sha")
    private String sha;
    /**
     * 地址
     */
    @Column(name = "transfer_url")
    private String url;

    public String getBlockId() {
        return blockId;
    }

    public String getEtag() {
        return etag;
    }

    public Long getId() {
        return id;
    }

    /**
     * Boxed Long; null when the column was never set.
     */
    public Long getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    /**
     * Integer, unlike the Long piece count in TBlock and TUpload; unboxing a null throws
     * NullPointerException.
     */
    public Integer getNumber() {
        return number;
    }

    public String getPath() {
        return path;
    }

    public Long getRange() {
        return range;
    }

    public String getSgId() {
        return sgId;
    }

    public String getSha() {
        return sha;
    }

    /**
     * Integer code for the state; this class does not restrict its values.
     */
    public Integer getStatus() {
        return status;
    }

    public Integer getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Stores the text as given; nothing here ties it to an existing row.
     */
    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRange(Long range) {
        this.range = range;
    }

    public void setSgId(String sgId) {
        this.sgId = sgId;
    }

    public void setSha(String sha) {
        this.sha = sha;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Prints all thirteen fields, with blockId placed after status rather than in declaration
     * order. String fields are wrapped in single quotes, so a null name shows as name='null'.
     */
    @Override
    public String toString() {
        return "TSlice{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", sgId='" + sgId + '\'' +
                ", number=" + number +
                ", range=" + range +
                ", index=" + index +
                ", etag='" + etag + '\'' +
                ", status=" + status +
                ", blockId='" + blockId + '\'' +
                ", type=" + type +
                ", sha='" + sha + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    /**
     * Sits after toString but is the plain setter for the transfer_url column.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
