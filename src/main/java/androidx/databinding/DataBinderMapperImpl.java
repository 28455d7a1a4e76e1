/*
 * Registers the app's own mapper inside a merged mapper, so that DataBindingUtil's binding lookups
 * reach the activity_login binding.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name (normally generated at build time): it adds the
 * app's own mapper, com.dranetix.nexxhome.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.dranetix.nexxhome.DataBinderMapperImpl());
    }
}
