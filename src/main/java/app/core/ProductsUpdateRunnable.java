package app.core;

/**
 * Our specific runnable to update products
 */
class ProductsUpdateRunnable implements Runnable {

    /**
     * Our owner
     */
    final GetMinutesFragment fragment;

    /**
     * Const
     *
     * @param fragment Our owner
     */
    ProductsUpdateRunnable(final GetMinutesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Posted for message 4019. updateProducts posts the row building through runSafely once
        // more.
        fragment.updateProducts();
    }
}
