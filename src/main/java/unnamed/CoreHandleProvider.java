/*
 * Contract for objects that hand out their CoreHandle through getCoreHandle.
 */
package unnamed;

public interface CoreHandleProvider {
    CoreHandle getCoreHandle();
}
