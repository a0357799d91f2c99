/*
 * Carries one landmark hit: id sequences, neighbour indexes and neighbour distances, plus a single
 * id and distance. HitId defaults to -1.
 */
package com.dravaren.basesdk.service.loc.impl.alg;

public  class HitResult{
  public float[] HitNbdist;
  public int[] HitIdseq;
  public int[] HitInnb;
  public float Nbdist;
  public int HitId = -1;
  /**
   * Arrays are taken only when non-empty, so existing ones survive an empty update. Nbdist and
   * HitId are always overwritten, and HitNbdist is left as it is.
   */
  public void setHitResult(HitResult hitResult){
    if (hitResult == null){
      return;
    }
    if (hitResult.HitIdseq !=null && hitResult.HitIdseq.length >0) {
      this.HitIdseq = hitResult.HitIdseq;
    }
    if (hitResult.HitInnb !=null && hitResult.HitInnb.length >0) {
      this.HitInnb = hitResult.HitInnb;
    }
    this.Nbdist = hitResult.Nbdist;
    this.HitId = hitResult.HitId;
  }
  @Override
  public String toString() {
    // Each non-empty array goes on its own tab-separated line, and the labels are joined directly
    // to their values. For example, HitIdseq {3,7}, HitId 3 and Nbdist 0.5 give
    // "HitIdseq:3\t7\t\nhitId3Nbdist0.5".
    StringBuilder sb = new StringBuilder();
    if (HitIdseq !=null && HitIdseq.length >0) {
      sb.append("HitIdseq:");
      for (int hitIdseq : HitIdseq) {
        sb.append(hitIdseq);
        sb.append('\t');
      }
      sb.append('\n');
    }
    if (HitInnb !=null && HitInnb.length >0) {
      sb.append("HitInnb：");
      for (int hitInnb : HitInnb) {
        sb.append(hitInnb);
        sb.append('\t');
      }
      sb.append('\n');
    }
    if (HitNbdist !=null && HitNbdist.length >0) {
      sb.append("HitNbdist：");
      for (float hitNbdist : HitNbdist) {
        sb.append(hitNbdist);
        sb.append('\t');

      }
      sb.append('\n');
    }
    sb.append("hitId");
    sb.append(HitId);
    sb.append("Nbdist");
    sb.append(Nbdist);

    return sb.toString();
  }
}
