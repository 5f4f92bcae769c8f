package app.core;

/**
 * Id under which a bound view keeps its binding (View.setTag(int, Object)).
 */
public final class DataBindingRes {

    public static final class id {
        public static final int dataBinding = com.galvidex.ppa.R.id.dataBinding;
    }
}
