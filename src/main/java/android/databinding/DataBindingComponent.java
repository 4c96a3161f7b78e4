package android.databinding;

/**
 * The app's binding component. The data-binding processor generates this interface with one getter
 * per instance binding adapter the layouts use; the app's only binding layout
 * (activity_order_detail) calls static adapters alone, so it has no members.
 */
public interface DataBindingComponent {
}
