-- The personnel module's tables, with the columns that this module's SQL reads.
create table if not exists t_hrpi_employee (
    fid bigint primary key,
    fempnumber varchar(50),
    fname varchar(100),
    fiscurrentversion char(1)
);
create table if not exists t_hrpi_empposorgrel (
    fid bigint primary key,
    femployeeid bigint,
    fposstatus varchar(10),
    fenddate date,
    fadminorgid bigint,
    fpositionid bigint
);
create table if not exists t_hrpi_empentrel (
    fid bigint primary key,
    femployeeid bigint,
    flaborreltypeid bigint,
    flaborrelstatusid bigint,
    fiscurrentdata char(1)
);
create table if not exists t_hrpi_empjobrel (
    fid bigint primary key,
    femployeeid bigint,
    fjobid bigint,
    fjobseqid bigint,
    fjobfamilyid bigint,
    fjobclassid bigint,
    fjoblevelscmid bigint,
    fjoblevelid bigint,
    fjobgradescmid bigint,
    fjobgradeid bigint
);
