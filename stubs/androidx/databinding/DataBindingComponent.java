package androidx.databinding;

/** Normally generated into the app by the data binding annotation processor; no library ships it. */
public interface DataBindingComponent {
}
