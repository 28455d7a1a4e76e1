package androidx.databinding;

/**
 * The binding-adapter component ViewDataBinding takes (normally generated at build time). The app
 * has no binding adapters with instance methods, so it declares nothing.
 */
public interface DataBindingComponent {
}
