/*
 * Describes one unit of work by its AdFormat type, options, callback and visible and enabled
 * flags. WorkItem keeps a reference to its Builder and reads every value from it, so later setter
 * calls on that builder also change the item.
 */
package app.core;

public class WorkItem {
	private WorkItem.Builder builder;

	public WorkItem(WorkItem.Builder builder) {
		if (builder == null) {
			throw new IllegalArgumentException("Please provide a valid builder");
		}

		this.builder = builder;
	}

	/**
	 * Builds with the defaults: enabled and visible true, options and callback null.
	 */
	public static WorkItem of(AdFormat format) {
		WorkItem.Builder builder = new WorkItem.Builder(format);

		return new WorkItem(builder);
	}

	public CacheStatus getOptions() {
		return this.builder.options;
	}

	public AdFormat getType() {
		return this.builder.type;
	}

	public DisplayableAd getCallback() {
		return this.builder.callback;
	}

	public boolean isEnabled() {
		return this.builder.enabled;
	}

	public boolean isVisible() {
		return this.builder.visible;
	}

	public static class Builder {
		private AdFormat type;
		private boolean visible;
		private DisplayableAd callback;
		private CacheStatus options;
		private boolean enabled;

		/**
		 * Rejecting null here means every builder, and so every WorkItem, has a non-null type.
		 */
		public Builder(AdFormat type) {
			//The work process must have a valid type!
			if (type == null) {
				throw new IllegalArgumentException("WFType cannot be null");
			}

			this.type = type;

			this.enabled = true;
			this.visible = true;
		}

		public WorkItem.Builder setOptions(CacheStatus options) {
			this.options = options;

			return this;
		}

		public WorkItem.Builder setVisible(boolean visibility) {
			this.visible = visibility;
			return this;
		}

		public WorkItem build() {
			return new WorkItem(this);
		}

	}
}
