/*
 * Holds an outcome as a success flag, a message and a retryable flag. The two factories differ
 * only in the value they give succeeded. The fields stay public and can be changed after creation,
 * so the getters return whatever was last assigned.
 */
package app.cloud.core.client.remote.api;

public final class ApiResult {
    
    public String message;
    
    /**
     * 재시도 가능 여부
     */
    public boolean retryable;
    
    public boolean succeeded;
    
    public static ApiResult success(String message, boolean retryable) {
    
        ApiResult result = new ApiResult();
        result.succeeded = true;
        result.message = message;
        result.retryable = retryable;
        
        return result;
    }
    
    public static ApiResult failure(String message, boolean retryable) {
        
        ApiResult result = new ApiResult();
        result.succeeded = false;
        result.message = message;
        result.retryable = retryable;
        
        return result;
    }
    
    
    
    public String getMessage() {
        return message;
    }
    
    public boolean getRetryable() {
        return retryable;
    }
}
