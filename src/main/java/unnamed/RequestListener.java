package unnamed;

/**
 * Hears of one ImageLoader request. Returning true means the listener handled the result itself;
 * false lets the loader put it into the target.
 */
public interface RequestListener<M, R> {
    boolean onException(Exception e, M model, Target<R> target, boolean isFirstResource);

    boolean onResourceReady(R resource, M model, Target<R> target, boolean isFromMemoryCache, boolean isFirstResource);
}
