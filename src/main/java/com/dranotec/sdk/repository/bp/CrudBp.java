package com.dranotec.sdk.repository.bp;

import java.util.List;

/**
 * The base operations that the block and slice repository and bp interfaces all extend.
 */
public interface CrudBp<T> {

    /**
     * find all record.
     *
     * @return list of record
     */
    List<T> findAll();

    /**
     * save record.
     *
     * @param bean record instance.
     */
    void save(final T bean);

    /**
     * update record.
     *
     * @param bean record instance.
     */
    void update(final T bean);

    /**
     * delete record.
     *
     * @param bean record instance.
     */
    void delete(T bean);
}
