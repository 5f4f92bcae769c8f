package app.core;

/**
 * Text request that runs on the single-thread executor.
 */
public class ImmediateTextRequest extends TextRequest {

    public ImmediateTextRequest(String url, AdType placement) {
        super(2110, url, placement);
        // Priority 0 replaces TextRequest's MAX_VALUE, and order 3 moves it to the single-thread
        // pool.
        setPriority(0);
    }
    
    @Override
    public int getOrder() {
        return 3;
    }
}
