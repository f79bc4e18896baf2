package nxm.sys.inc;

/** Anything that holds a reference to a running command's Midas context. */
public interface MidasReference {
}
