// Stand-in for the host platform's mobile view type.
package kd.bos.form;

public interface IMobileView extends IFormView {
}
