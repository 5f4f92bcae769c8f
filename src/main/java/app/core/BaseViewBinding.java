/*
 * Base for view bindings that tag themselves onto their root view, map a layout tree's tagged or
 * id-bearing views into a slot array, and re-run their bindings on demand. executePendingBindings
 * wraps the subclass's updateRegistration and bindViews in numbered notifications to registered
 * rebind callbacks. requestRebind posts that work to the Choreographer or to a Handler instead of
 * running it inline. The static mapBindings walker fills slots by tag prefix or view id and hands
 * included sub-layouts to BrandColumns. Instances must be constructed on a thread that has a
 * Looper.
 */
package app.core;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class BaseViewBinding extends app.core.InfoColumns {
    static int sdkVersion;
    private static final int BINDING_PREFIX_LENGTH;
    private static final boolean hasApi14;
    private static final boolean hasApi16;
    private static final BindingMarker ROOT_LISTENER;
    private static final BindingMarker DEFAULT_LISTENER;
    private static final BindingMarker STATIC_LISTENER;
    private static final app.core.CallbackRegistry.NotifierCallback<RebindCallback, BaseViewBinding, Void> CALLBACK_ADAPTER;
    static View.OnAttachStateChangeListener attachListener;
    private boolean pendingRebind;
    private app.core.CallbackRegistry<RebindCallback, BaseViewBinding, Void> callbackRegistry;
    final Runnable rebindRunnable;
    boolean postPending;
    boolean dirtyFlag;
    protected final app.core.BindingComponent bindingComponent;
    private WeakListener[] weakListeners;
    final View root;
    private Choreographer choreographer;
    private final Choreographer.FrameCallback frameCallback;
    private Handler handler;

    static {
    	sdkVersion = Build.VERSION.SDK_INT;
    	// Length of the "binding_" prefix (8), used as the start index when a slot number is
    	// parsed from such a tag.
    	BINDING_PREFIX_LENGTH = "binding_".length();
    	// API 14 support is read from ContentColumns.sdkLevel, while the API 16 check uses this
    	// class's own copy of SDK_INT.
    	hasApi14 = ContentColumns.sdkLevel >= 14;
    	hasApi16 = BaseViewBinding.sdkVersion >= 16;
    	ROOT_LISTENER = new RootListenerCreator();
    	DEFAULT_LISTENER = new DefaultListenerCreator();
    	STATIC_LISTENER = new StaticListenerCreator();
    	CALLBACK_ADAPTER = new RebindNotifier();
    	// No attach-state listener is created below API 19.
    	attachListener = Build.VERSION.SDK_INT < 19 ? null : new PendingAttachRunner();
    }

    protected BaseViewBinding(app.core.BindingComponent bindingComponent, View view, int localFieldCount) {
    	this.rebindRunnable = new RebindRunnable(this);
    	this.postPending = false;
    	this.dirtyFlag = false;
        this.bindingComponent = bindingComponent;
        this.weakListeners = new WeakListener[localFieldCount];
        this.root = view;
        // The Choreographer and the Handler both belong to the creating thread, so a thread
        // without a Looper is rejected before either one is set up.
        if(Looper.myLooper() == null) {
            throw new IllegalStateException("DataBinding must be created in view\'s UI Thread");
        } else {
            // From API 16, rebinds are posted as frame callbacks; older releases post
            // rebindRunnable to a Handler on this thread instead.
            if(hasApi16) {
                this.choreographer = Choreographer.getInstance();
                this.frameCallback = new RebindFrameCallback(this);
            } else {
                this.frameCallback = null;
                this.handler = new Handler(Looper.myLooper());
            }
        }
    }

    /**
     * Stores this binding on the view so getBinding can find it; API 14 and later use the keyed
     * tag and leave the plain tag free, while older releases overwrite the plain tag.
     */
    protected void setRootTag(View view) {
        if(hasApi14) {
            view.setTag(DataBindingRes.id.dataBinding, this);
        } else {
            view.setTag(this);
        }
    }

    public void executePendingBindings() {
        // A call made while a rebind pass is running is not re-entered; it becomes a posted
        // rebind.
        if(this.pendingRebind) {
            this.requestRebind();
        } else {
            // When updateRegistration returns false, nothing is notified or bound.
            if(!this.updateRegistration()) {
                return;
            }

            // dirtyFlag is cleared before the callbacks run, so only a change made during this
            // pass is seen below.
            this.pendingRebind = true;
            this.dirtyFlag = false;
            if(this.callbackRegistry != null) {
                this.callbackRegistry.notifyCallbacks(this, 1, (Object)null);
                // Code 2 goes out only when dirtyFlag was set during the code 1 notification.
                if(this.dirtyFlag) {
                    this.callbackRegistry.notifyCallbacks(this, 2, (Object)null);
                }
            }

            // A pass left dirty skips bindViews and the code 3 notification; pendingRebind is
            // reset either way.
            if(!this.dirtyFlag) {
                this.bindViews();
                if(this.callbackRegistry != null) {
                    this.callbackRegistry.notifyCallbacks(this, 3, (Object)null);
                }
            }

            this.pendingRebind = false;
        }

    }

     public abstract boolean updateRegistration();

    public abstract void executeBindings();

    /**
     * Fires each held listener that still has a value and clears it, skipping empty slots;
     * finalize runs the same sweep when the binding is collected.
     */
    public void clearWeakListeners() {
        WeakListener[] listeners = this.weakListeners;
        int count = listeners.length;

        for(int index = 0; index < count; ++index) {
            WeakListener weakListener = listeners[index];
            if(weakListener != null) {
                weakListener.notifyAndClear();
            }
        }

    }

    @Override
    protected void finalize() throws Throwable {
        this.clearWeakListeners();
    }

    /**
     * Reads the binding back from the tag setRootTag wrote; a null view gives null, and below API
     * 14 a plain tag of another type also gives null.
     */
    static BaseViewBinding getBinding(View root) {
        if(root != null) {
            if(hasApi14) {
                return (BaseViewBinding)root.getTag(DataBindingRes.id.dataBinding);
            }

            Object obj = root.getTag();
            if(obj instanceof BaseViewBinding) {
                return (BaseViewBinding)obj;
            }
        }

        return null;
    }

    protected abstract void bindViews();

    public View getRoot() {
        return this.root;
    }

    protected void requestRebind() {
        // The check-and-set of postPending is synchronized so concurrent callers post at most one
        // rebind; later calls return until postPending is cleared again elsewhere.
        synchronized(this) {
            if(this.postPending) {
                return;
            }

            this.postPending = true;
        }

        if(hasApi16) {
            this.choreographer.postFrameCallback(this.frameCallback);
        } else {
            this.handler.post(this.rebindRunnable);
        }

    }

    /**
     * Allocates numBindings slots and fills them by walking root's tree; slots with no matching
     * view stay null.
     */
    protected static Object[] mapBindings(app.core.BindingComponent bindingComponent, View root, int numBindings, IncludeInfo includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(app.core.BindingComponent bindingComponent, View view, Object[] bindings, IncludeInfo include, SparseIntArray viewsWithIds, boolean isRoot) {
        // A view that already carries a binding is skipped along with its whole subtree.
        BaseViewBinding binding = getBinding(view);
        if(binding == null) {
            Object objTag = view.getTag();
            String tag;
            if(objTag instanceof String) {
                tag = (String)objTag;
            } else {
                tag = null;
            }

            boolean isBound = false;
            int indexInBinding;
            // Only the walk's root honours "layout" tags; for "layout/main_0" the digits after the
            // last underscore give slot 0.
            if(isRoot && tag != null && tag.startsWith("layout")) {
                int end = tag.lastIndexOf(95);
                if(end > 0 && isAllDigitsFrom(tag, end + 1)) {
                    indexInBinding = parseIntFrom(tag, end + 1);
                    // A slot that is already filled keeps its first view; the binding_ and id
                    // cases below follow the same rule.
                    if(bindings[indexInBinding] == null) {
                        bindings[indexInBinding] = view;
                    }

                    // Without IncludeInfo, indexInBinding drops to -1, so no child of this view is
                    // treated as an include.
                    if(include == null) {
                        indexInBinding = -1;
                    }
                    isBound = true;
                } else {
                    indexInBinding = -1;
                }
            } else if(tag != null && tag.startsWith("binding_")) {
                // A tag such as "binding_12" is parsed from index 8, giving slot 12.
                indexInBinding = parseIntFrom(tag, BINDING_PREFIX_LENGTH);
                if(bindings[indexInBinding] == null) {
                    bindings[indexInBinding] = view;
                }

                isBound = true;
                if(include == null) {
                    indexInBinding = -1;
                }
            } else {
                indexInBinding = -1;
            }

            // A view with no usable tag falls back to its id: an id above zero that viewsWithIds
            // maps to a slot fills that slot if it is empty.
            if(!isBound) {
                int viewId = view.getId();
                int bindingIndex;
                if(viewId > 0 && viewsWithIds != null && (bindingIndex = viewsWithIds.get(viewId, -1)) >= 0 && bindings[bindingIndex] == null) {
                    bindings[bindingIndex] = view;
                }
            }

            if(view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup)view;
                int childCount = viewGroup.getChildCount();
                int minInclude = 0;

                for(int childIndex = 0; childIndex < childCount; ++childIndex) {
                    View child = viewGroup.getChildAt(childIndex);
                    boolean isInclude = false;
                    // Children are checked for includes only when this view kept a slot index,
                    // which needs a bound tag and non-null IncludeInfo.
                    if(indexInBinding >= 0 && child.getTag() instanceof String) {
                        String childTag = (String)child.getTag();
                        // An include's first view is tagged "layout", then '/' (47) after position
                        // 0, then the include name, then "_0".
                        if(childTag.endsWith("_0") && childTag.startsWith("layout") && childTag.indexOf(47) > 0) {
                            // Searching from minInclude matches the declared includes in order, so
                            // each one is claimed at most once per parent.
                            int includeIndex = findIncludeIndex(childTag, minInclude, include, indexInBinding);
                            if(includeIndex >= 0) {
                                isInclude = true;
                                minInclude = includeIndex + 1;
                                int targetIndex = include.indexes[indexInBinding][includeIndex];
                                int layoutId = include.bindingIds[indexInBinding][includeIndex];
                                // An include that produced several sibling views spans from this
                                // child through the last matching sibling; a lone view goes to
                                // bindView.
                                int lastMatchingIndex = findLastSiblingIndex(viewGroup, childIndex);
                                if(lastMatchingIndex == childIndex) {
                                    bindings[targetIndex] = app.core.BrandColumns.bindView(bindingComponent, child, layoutId);
                                } else {
                                    int includeCount = lastMatchingIndex - childIndex + 1;
                                    View[] includedViews = new View[includeCount];

                                    for(int offset = 0; offset < includeCount; ++offset) {
                                        includedViews[offset] = viewGroup.getChildAt(childIndex + offset);
                                    }

                                    bindings[targetIndex] = app.core.BrandColumns.bindViews(bindingComponent, includedViews, layoutId);
                                    // A run of siblings is bound as one array, and the loop index
                                    // jumps past the whole run.
                                    childIndex += includeCount - 1;
                                }
                            }
                        }
                    }

                    // Any child not consumed as an include is walked recursively with isRoot
                    // false.
                    if(!isInclude) {
                        mapBindings(bindingComponent, child, bindings, include, viewsWithIds, false);
                    }
                }
            }

        }
    }

    /**
     * Returns the position of the tag's include name within names[bindingIndex], searching from
     * startIndex, or -1 if it is absent.
     */
    private static int findIncludeIndex(String tag, int startIndex, IncludeInfo include, int bindingIndex) {
        int slashIndex = tag.indexOf(47);
        // Drops everything up to '/' and the trailing "_0", so "layout/item_row_0" yields
        // "item_row".
        CharSequence subTag = tag.subSequence(slashIndex + 1, tag.length() - 2);
        String[] includes = include.names[bindingIndex];
        int count = includes.length;

        for(int i = startIndex; i < count; ++i) {
            if(TextUtils.equals(subTag, includes[i])) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the index of the last sibling in the run that starts at startIndex, or startIndex
     * itself when the view stands alone.
     */
    private static int findLastSiblingIndex(ViewGroup parent, int startIndex) {
        String siblingTag = null;
        String subTag = (String)parent.getChildAt(startIndex).getTag();
        // Only the final digit is removed, so "layout/item_0" becomes the prefix "layout/item_".
        String subTagNoDigit = subTag.substring(0, subTag.length() - 1);
        int suffixIndex = subTagNoDigit.length();
        int count = parent.getChildCount();
        int result = startIndex;

        for(int i = startIndex + 1; i < count; ++i) {
            View sibling = parent.getChildAt(i);
            if(sibling.getTag() instanceof String) {
                siblingTag = (String)sibling.getTag();
            } else {
                siblingTag = null;
            }

            if(siblingTag != null && siblingTag.startsWith(subTagNoDigit)) {
                // A same-length sibling ending in '0' (48) starts another instance of the include,
                // so the run ends at the last match before it.
                if(siblingTag.length() == subTag.length() && siblingTag.charAt(siblingTag.length() - 1) == 48) {
                    return result;
                }

                // Siblings such as "layout/item_1" extend the run; a sibling with the prefix but a
                // non-digit suffix is passed over and does not end the scan.
                if(isAllDigitsFrom(siblingTag, suffixIndex)) {
                    result = i;
                }
            }
        }

        return result;
    }

    /**
     * Returns false for an empty range, so a tag that ends at the underscore itself is not treated
     * as numbered.
     */
    private static boolean isAllDigitsFrom(String str, int start) {
        int end = str.length();
        if(end == start) {
            return false;
        } else {
            for(int i = start; i < end; ++i) {
                if(!Character.isDigit(str.charAt(i))) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Accumulates base-10 digits up to the end of the string by subtracting '0' (48); from index
     * 8, "binding_12" gives 1 and then 12.
     */
    private static int parseIntFrom(String className, int start) {
        int end = className.length();
        int digit = 0;

        for(int i = start; i < end; ++i) {
            digit = digit * 10 + className.charAt(i) - 48;
        }

        return digit;
    }

    /**
     * For each binding slot, holds three parallel arrays: the include names that findIncludeIndex
     * searches, the slots that receive each include's binding, and the layout ids passed to the
     * binder.
     */
    protected static class IncludeInfo {
        public final String[][] names;
        public final int[][] indexes;
        public final int[][] bindingIds;

        public IncludeInfo(int localFieldCount) {
            this.names = new String[localFieldCount][];
            this.indexes = new int[localFieldCount][];
            this.bindingIds = new int[localFieldCount][];
        }

        public void setIncludeInfo(int index, String[] name, int[] include, int[] binding) {
            this.names[index] = name;
            this.indexes[index] = include;
            this.bindingIds[index] = binding;
        }
    }

    /**
     * Holds a value and the callback to notify about it; the underlying weak reference is created
     * empty.
     */
    private static class WeakListener<T> extends WeakReference<BaseViewBinding> {
        private T value;
        private  Callback<T> callback;

        protected WeakListener() {
            super((BaseViewBinding)null);
        }

        /**
         * Calls the callback only when a value is held and reports whether it did; the value is
         * cleared either way, so later calls return false until a value is set again.
         */
        public boolean notifyAndClear() {
            boolean result = false;
            if(this.value != null) {
                this.callback.onChanged(this.value);
                result = true;
            }

            this.value = null;
            return result;
        }
    }

    /**
     * Marker type with no methods; the three listener creator constants are typed by it.
     */
    interface BindingMarker {
    	
    }
    private interface Callback<T> {
        void onChanged(T value);
    }
}
