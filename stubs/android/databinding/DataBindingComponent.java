// Stand-in for the Android data-binding runtime library (android.databinding: ViewDataBinding,
// DataBindingUtil), which no registry this build can reach serves.
// The component interface generated code passes around; this project binds no adapters
// through it, so it is empty.
package android.databinding;

public interface DataBindingComponent {
}
