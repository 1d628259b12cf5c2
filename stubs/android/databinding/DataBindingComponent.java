package android.databinding;

/**
 * What the data binding compiler generates for an app whose layouts use no instance binding
 * adapters: an empty component. (The compiler is not run in this build; library 1.3.1 needs the
 * type.)
 */
public interface DataBindingComponent {
}
