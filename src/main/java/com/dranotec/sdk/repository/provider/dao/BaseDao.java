package com.dranotec.sdk.repository.provider.dao;

import com.dranotec.sdk.repository.sqlitetools.SQLiteDbTools;

import java.sql.SQLDataException;
import java.util.List;

/**
 * T is the stored entity type; V is the key or clause type taken by findById and findAll(V).
 */
public abstract class BaseDao<T, V> {

    /**
     * Subclasses call checkOpen before using this, so a helper that was never supplied shows up as
     * SQLDataException rather than a NullPointerException.
     */
    protected SQLiteDbTools mHelper;

    public BaseDao(SQLiteDbTools mHelper) {
        this.mHelper = mHelper;
    }

    /**
     * This only checks that a helper was supplied. It does not check the state of the database
     * behind it.
     */
    public void checkOpen() throws SQLDataException {
        if (this.mHelper == null) {
            throw new SQLDataException("the db no initialize");
        }
    }

    /**
     * 新增一条数据
     *
     * @param t 泛型变量
     * @throws SQLDataException 使用之前检测是否已经初始化
     */
    public abstract void save(T t)
            throws SQLDataException;

    /**
     * 更新一条数据
     *
     * @param t           泛型变量
     * @param whereClause 参数化sql
     * @param whereArgs   参数化参数值
     * @throws SQLDataException 使用之前检测是否已经初始化
     */
    public abstract void update(T t, String whereClause, String[] whereArgs)
            throws SQLDataException;

    /**
     * 根据条件查询一条数据
     *
     * @param t 泛型变量
     * @return 返回泛型变量
     * @throws SQLDataException 使用之前检测是否已经初始化
     */
    public abstract T find(Long t)
            throws SQLDataException;

    /**
     * 查询所有的数据
     *
     * @return 返回泛型列表
     * @throws SQLDataException 使用之前检测是否已经初始化
     */
    public abstract List<T> findAll()
            throws SQLDataException;

    /**
     * 查询所有的数据
     *
     * @param clause 查询条件
     * @return 返回泛型列表
     * @throws SQLDataException 使用之前检测是否已经初始化
     */
    public abstract List<T> findAll(V clause)
            throws SQLDataException;

    /**
     * 查询所有的数据，分页处理
     *
     * @param clause 查询条件
     * @param page   从第几页开始
     * @param limit  限制数目
     * @return 返回泛型列表
     * @throws SQLDataException 使用之前检测是否已经初始化
     */
    public abstract List<T> findAll(String clause, int page, int limit)
            throws SQLDataException;

    /**
     * 根据主键id查找一条数据
     *
     * @param idPointer 主键id
     * @return 返回泛型变量
     * @throws SQLDataException 使用之前检测是否已经初始化
     */
    public abstract T findById(V idPointer)
            throws SQLDataException;

    /**
     * 根据条件查找
     *
     * @param clause 参数化sql
     * @return 返回泛型列表
     * @throws SQLDataException 使用之前检测是否已经初始化
     */
    public abstract List<T> findByClause(String clause)
            throws SQLDataException;

}
