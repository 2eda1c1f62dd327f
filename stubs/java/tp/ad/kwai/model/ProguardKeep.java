// Stand-in for the Kwai ad SDK (an ad service, not rebuilt): a marker for classes kept by name.
package tp.ad.kwai.model;

public interface ProguardKeep {
}
