package nxm.sys.inc;

/** Shared constants (none are referenced here). */
public interface Constants {
}
