// Stand-in for the host platform's engine service base class.
package kd.bos.workflow.engine.impl;

public class ServiceImpl {
}
