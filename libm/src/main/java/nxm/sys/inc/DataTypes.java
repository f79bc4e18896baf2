package nxm.sys.inc;

/** Shared data type codes (none are referenced here). */
public interface DataTypes {
}
