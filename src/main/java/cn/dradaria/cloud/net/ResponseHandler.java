/*
 * Empty generic marker interface that declares no methods.
 */
package cn.dradaria.cloud.net;

public interface ResponseHandler<T> {
}
