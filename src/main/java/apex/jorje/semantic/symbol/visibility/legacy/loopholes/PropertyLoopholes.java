package apex.jorje.semantic.symbol.visibility.legacy.loopholes;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Defines logic around visibility specifically for properties. There are several different loopholes
 * where getter/setters have different visibility and are visible under the old visibility algorithm.
 *
 * List is traversed in order.
 */
public final class PropertyLoopholes {
  private PropertyLoopholes() {
  }

  /**
   * The caller stops at the first loophole that grants visibility, so the order decides which
   * checks run. The list is immutable.
   */
  public static final List<PropertyLoophole> ALL =
      ImmutableList.of(
          StaticPropertySetterVisible.get(),
          TriggerAccessorVisible.get(),
          OmittedSetterVisible.get(),
          ParentSetterVisible.get(),
          GlobalAccessorVisible.get(),
          PrivateSetterVisible.get());
}
