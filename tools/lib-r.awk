# Writes the R class of one library package: the symbols listed in the AAR's R.txt, with the values aapt gave
# them in the app (app R.txt from aapt --output-text-symbols). Symbols the app lacks (the AAR was built against
# newer dependencies) are left out. Usage: awk -v pkg=PKG -f lib-r.awk APP_R.txt LIB_R.txt [LIB_R.txt ...]
NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; typ[$2 " " $3] = $1; next }
{
  k = $2 " " $3
  if (k in done) next
  done[k] = 1
  if (!(k in val)) { missing++; next }
  if (!($2 in body)) order[++nc] = $2
  body[$2] = body[$2] "    public static final " typ[k] " " $3 " = " val[k] ";\n"
}
END {
  print "package " pkg ";\n\npublic final class R {"
  for (i = 1; i <= nc; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
  print "}"
  if (missing) printf "lib-r.awk: %s: %d symbols of its R.txt are not in the app's resources\n", pkg, missing > "/dev/stderr"
}
