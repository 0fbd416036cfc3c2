// Stand-in for the kd.bos host platform: the base of every data entity.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
