/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package co.alrorex.comm.reconstruction.api.processor;

public interface IApiResultProcessor {

}
