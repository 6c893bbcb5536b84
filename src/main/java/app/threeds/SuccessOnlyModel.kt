package app.threeds

/**
 * Marks a request whose 2xx answer is taken as its response even when the body carries an
 * errorCode (see ApiRequestExecutor.handleResponse).
 */
internal interface SuccessOnlyModel
