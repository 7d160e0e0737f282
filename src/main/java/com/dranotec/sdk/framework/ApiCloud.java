/*
 * Holds the SDK's single service container. initializer builds an upload executor and the
 * repository data source, then registers one implementation per domain interface in a class-keyed
 * map that getDomain reads. initializer (or init) has to run before getDomain returns anything.
 * destory clears the map, tears down the repository and shuts the executor down.
 */
package com.dranotec.sdk.framework;

import com.dranotec.sdk.common.event.EventDispatcher;
import com.dranotec.sdk.framework.domain.BaseDomain;
import com.dranotec.sdk.framework.domain.file.FilesDomain;
import com.dranotec.sdk.framework.domain.file.impl.FilesDomainImpl;
import com.dranotec.sdk.framework.domain.upload.UploadDomain;
import com.dranotec.sdk.framework.domain.upload.impl.UploadDomainImpl;
import com.dranotec.sdk.framework.domain.upload.thread.FileUploadSchedulerExecutor;
import com.dranotec.sdk.framework.exception.ApiIntializeException;
import com.dranotec.sdk.repository.CenterRepository;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 云服务 API容器，用于业务功能的实现
 */
public enum  ApiCloud {
    INSTANCE;

    //业务逻辑池
    private Map<Class,BaseDomain> mPools = new HashMap<>();
    //事件分发器
    private EventDispatcher mDispatcher;

    /**
     * Stays null until initializer runs; executor() returns whatever is stored here.
     */
    private FileUploadSchedulerExecutor mFileUploadExecutor;

    /**
     * 销毁云服务
     */
    public void destory(){
        //清空池
        mPools.clear();
        //销毁仓库数据源
        CenterRepository.onDestroy();
        if(null != mFileUploadExecutor)mFileUploadExecutor.shutdown();
    }

    /**
     * 设置调试模式
     * @param isDebug
     */
    public void setDebug(boolean isDebug){

    }

    /**
     * 初始化，注册云服务领域
     */
    public void init(){
        //注册逻辑

        mPools.put(FilesDomain.class, new FilesDomainImpl());
        mPools.put(UploadDomain.class, new UploadDomainImpl());
    }

    /***
     * 初始化
     * @param bucket
     * @param accessKey
     * @param secretKey
     * @param endpoint
     * @param region
     * @throws ApiIntializeException
     */
    public void initializer(String bucket,String accessKey, String secretKey, String endpoint,String region) throws ApiIntializeException{

        mFileUploadExecutor = new FileUploadSchedulerExecutor();
        // The executor is built before the repository, so it already exists even when the
        // repository setup that follows fails.
        mFileUploadExecutor.init(3, 4, 30, TimeUnit.SECONDS);
        try {
            CenterRepository.onCreate(bucket, accessKey, secretKey, endpoint,region);
        } catch (Exception e) {
            // Only the message is kept; the original exception and its stack trace are dropped.
            // init() is skipped, so getDomain returns null afterwards.
            throw new ApiIntializeException(e.getLocalizedMessage());
        }
        init();
    }

    public FileUploadSchedulerExecutor executor() {
        return mFileUploadExecutor;
    }


    /**
     * 获取事件分发器
     */
    public EventDispatcher getDispatcher(){
        return EventDispatcher.getInstance();
    }

    /**
     * 获取逻辑领域，需要根据接口进行关联
     * @param cls
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseDomain> T getDomain(Class<T> cls){
        // Keys are the interface classes registered in init, so asking for FilesDomainImpl.class
        // instead of FilesDomain.class yields null. The unchecked cast holds because each key maps
        // to an implementation of that same interface.
        return (T) mPools.get(cls);
    }
}
